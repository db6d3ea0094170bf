package com.evreren.common.vo;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Common Class for Formatting definitions
 * 
 */
public class CommonFormatCO implements Serializable {

	/**
	 * List of Conditions
	 */
	private List<CommonFormatVO> listCondition;

	/**
	 * Name of the Format
	 */
	private String formatName;

	/**
	 * Value of the Format
	 */
	private String formatValue;

	/**
	 * Color of the Default fonts
	 */
	private String defaultColor;

	/**
	 * @param formatValue
	 *            the formatValue to set
	 */
	public void setFormatValue(String formatValue) {
		this.formatValue = formatValue;
	}

	/**
	 * @return the formatValue
	 */
	public String getFormatValue() {
		return formatValue;
	}

	/**
	 * @param defaultColor
	 *            the defaultColor to set
	 */
	public void setDefaultColor(String defaultColor) {
		this.defaultColor = defaultColor;
	}

	/**
	 * @return the defaultColor
	 */
	public String getDefaultColor() {
		return defaultColor;
	}

	/**
	 * @param listCondition
	 *            the listCondition to set
	 */
	public void setListCondition(List<CommonFormatVO> listCondition) {
		// The list is stored as given, so later changes made by the caller show through here.
		this.listCondition = listCondition;
	}

	/**
	 * @return the listCondition
	 */
	public List<CommonFormatVO> getListCondition() {
		return listCondition;
	}

	/**
	 * @param formatName
	 *            the formatName to set
	 */
	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	/**
	 * @return the formatName
	 */
	public String getFormatName() {
		return formatName;
	}

	/**
	 * Reflection prints every field, including the whole condition list, in short-prefix style,
	 * such as CommonFormatCO[listCondition=...,formatName=...].
	 */
	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
