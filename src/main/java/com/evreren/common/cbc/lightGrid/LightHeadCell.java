package com.evreren.common.cbc.lightGrid;

/**
 * One column of the light grid (request parameter JHeads): its caption, the bean property it
 * shows and its width.
 */
public class LightHeadCell {

	private String label;
	private String property;
	private String width;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
