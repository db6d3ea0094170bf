package evreren.common;

/**
 * One node of the site map tree (CBCHelper.printSiteMap): its id, parent id, description (a
 * dictionary key), box size and colours, the script run on a click and free meta text. Any of
 * them but the id may be null.
 */
public class SiteMapData {

	private String id;
	private String parentId;
	private String description;
	private String width;
	private String heigth;
	private String color;
	private String bgColor;
	private String jsEvent;
	private String meta;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeigth() {
		return heigth;
	}

	public void setHeigth(String heigth) {
		this.heigth = heigth;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getJsEvent() {
		return jsEvent;
	}

	public void setJsEvent(String jsEvent) {
		this.jsEvent = jsEvent;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}
}
