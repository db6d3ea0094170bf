/*
 * Holds one chart series as a mutable bean: a name, type, colours, a raw value map and the id of
 * the y axis it is drawn against. reset returns an instance to its starting state so it can be
 * reused.
 */
package evreren.common;

import java.util.HashMap;

public class HighChartData {

	/**
	 * Only color gets the empty-string initializer; name and type start as null.
	 */
	private String name,type,color="";
	private HashMap values;
	/**
	 * Read and written through getYAxisId and setYAxisId, and set back to "default" by reset.
	 */
	private String oppositeAxisId = "default";
	private String borderColor;
	
	public HighChartData(){		
		this.name = null;
	}
	
	public HighChartData(String name){		
		this.name = name;
	}
	
	/**
	 * Reset la valeur de chaque attribut
	 * 
	 */
	public void reset()
	{
		values = null;
		name = null;
		oppositeAxisId = "default";
		type = null;
		color = "";
		borderColor = null;
	}
	
	public String getYAxisId() {
		return oppositeAxisId;
	}
	
	public void setYAxisId(String id) {
		oppositeAxisId = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public HashMap getValues() {
		return values;
	}

	public void setValues(HashMap values) {
		this.values = values;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
}
