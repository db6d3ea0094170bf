/*
 * Describes one web menu entry with its variable, label, target, link, whether it is a top menu
 * and whether it has child menus.
 */
package evreren.common;

public class WebMenuData {
	
	private String menuVar;
	private String label;
	private boolean topMenu=false;
	private boolean hasChildMenus=true;
	private String targetId=null;
	private String link=null;
	
	/**
	 * All fields keep their initializers: menuVar and label null, topMenu false, hasChildMenus
	 * true.
	 */
	public WebMenuData(){}
	
	/**
	 * Leaves hasChildMenus at its default true, so isHasChildMenus reports children. The
	 * six-argument form can set it to false.
	 */
	public WebMenuData(String menuVar, String label, boolean topMenu, String targetId, String link){
		this.menuVar=menuVar;
		this.label=label;
		this.topMenu=topMenu;
		this.targetId=targetId;
		this.link=link;
	}
	
	
	public WebMenuData(String menuVar, String label, boolean topMenu, String targetId, String link,boolean hasChildMenus){
		this.menuVar=menuVar;
		this.label=label;
		this.topMenu=topMenu;
		this.targetId=targetId;
		this.link=link;
		this.hasChildMenus=hasChildMenus;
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

	public boolean isTopMenu() {
		return topMenu;
	}

	public void setTopMenu(boolean topMenu) {
		this.topMenu = topMenu;
	}

	public boolean isHasChildMenus() {
		return hasChildMenus;
	}

	public void setHasChildMenus(boolean hasChildMenus) {
		this.hasChildMenus = hasChildMenus;
	}

}
