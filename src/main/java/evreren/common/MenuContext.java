package evreren.common;

/**
 * The settings of a drop-down or tree menu request, read from the menuContext XML by
 * HTMLMenuSupport: the level and id of the opened menu, its style and browser, and the bean
 * properties that hold the id, name and leaf flag of the items.
 */
public class MenuContext {

	private int level;
	private String id;
	private String menuStyle;
	private String browser;
	private boolean horizontal;
	private String name;
	private String idProperty;
	private String property;
	private String leafProperty;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenuStyle() {
		return menuStyle;
	}

	public void setMenuStyle(String menuStyle) {
		this.menuStyle = menuStyle;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdProperty() {
		return idProperty;
	}

	public void setIdProperty(String idProperty) {
		this.idProperty = idProperty;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getLeafProperty() {
		return leafProperty;
	}

	public void setLeafProperty(String leafProperty) {
		this.leafProperty = leafProperty;
	}
}
