package com.evreren.common.vo;

import java.io.Serializable;

/**
 * Common class for the Conditional Format Service. Containing the Condition
 * Name, Value and the Color
 * 
 */
public class CommonFormatVO implements Serializable {

	/**
	 * Condition Column Name
	 */
	private String condition;

	/**
	 * Condition Name
	 */
	private String conditionName;

	/**
	 * Condition Value
	 */
	private String value;

	/**
	 * Condition Format Color
	 */
	private String conditionColor;

	/**
	 * @param condition
	 *            the condition to set
	 */
	public void setCondition(String condition) {
		// This is the column that the condition is tested against, while conditionName is the
		// label shown for it.
		this.condition = condition;
	}

	/**
	 * @return the condition
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param conditionColor
	 *            the conditionColor to set
	 */
	public void setConditionColor(String conditionColor) {
		this.conditionColor = conditionColor;
	}

	/**
	 * @return the conditionColor
	 */
	public String getConditionColor() {
		return conditionColor;
	}

	/**
	 * @param conditionName
	 *            the conditionName to set
	 */
	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	/**
	 * @return the conditionName
	 */
	public String getConditionName() {
		return conditionName;
	}
}
