/*
 * Describes one navigation-bar menu entry: its variable, label, target, link, level, child flag,
 * child count and checked state. These are set through one of four constructors or through the
 * setters.
 */
package evreren.common;

/*
 * Les Menus à Afficher dans la barre de navigation
 * 
 * */

public class TabMenuData {
	
	private String menuVar;
	private String label;
	private String targetId=null;
	/**
	 * Level and child count are kept as strings. A new entry is level "1" and has hasChild true
	 * unless told otherwise.
	 */
	private String level="1";
	private String link=null;
	private boolean hasChild=true;
	private String childsNbre=null;
	private boolean checked=false;

	/**
	 * Leaves menuVar and label null, unlike the one-argument form, which sets label to an empty
	 * string.
	 */
	public TabMenuData(){}
	
	/**
	 * Matches the field initializers apart from menuVar and the empty label.
	 */
	public TabMenuData(String menuVar){
		this.menuVar=menuVar;
		this.label="" ;
		this.targetId=null;
		this.link=null;
		this.level="1";
		this.hasChild=true;
		this.childsNbre=null;
	}
		
	/**
	 * The only constructor that sets checked; the others leave it false.
	 */
	public TabMenuData(String menuVar, String label, boolean hasChild, String level,String targetId, String link,String childsNbre,boolean checked){
		this.menuVar=menuVar;
		this.label=label;
		this.targetId=targetId;
		this.link=link;
		this.level=level;
		this.hasChild=hasChild;
		this.childsNbre=childsNbre;		
		this.checked=checked;
	}	
	
	/**
	 * Leaves childsNbre null and checked false.
	 */
	public TabMenuData(String menuVar, String label, boolean hasChild, String level,String targetId, String link){
		this.menuVar=menuVar;
		this.label=label;
		this.targetId=targetId;
		this.link=link;
		this.level=level;
		this.hasChild=hasChild;
		this.childsNbre=null;
	}

	public String getMenuVar() {
		return menuVar;
	}

	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	
	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	
	
	public String getChildsNbre() {
		return childsNbre;
	}

	public void setChildsNbre(String childsNbre) {
		this.childsNbre = childsNbre;
	}
	
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}


}
