package evreren.common;

/**
 * One point of a HighChart series: the series and category it belongs to (the category is
 * yyyyWW on a weeks axis), its value as JavaScript number text (null or "null" for no point),
 * and an optional id, name and colour of the point.
 */
public class HighChartValues {

	private String serieName;
	private String categoryName;
	private String value;
	private String id;
	private String name;
	private String color;

	public String getSerieName() {
		return serieName;
	}

	public void setSerieName(String serieName) {
		this.serieName = serieName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
