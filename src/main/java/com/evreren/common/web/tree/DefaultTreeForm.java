package com.evreren.common.web.tree;

import com.evreren.common.base.BaseForm;

/**
 * This holds tree filter parameters with no defaults or checks. Each getter returns null until its
 * setter has run, and values are stored as given.
 */
public class DefaultTreeForm extends BaseForm {

	private String startCode;
	private String filterValue;
	private String  filterType;
	
	/**
	 * @return the startCode
	 */
	public String getStartCode() {
		return startCode;
	}
	/**
	 * @return the filterValue
	 */
	public String getFilterValue() {
		return filterValue;
	}
	/**
	 * @return the filterType
	 */
	public String getFilterType() {
		return filterType;
	}
	/**
	 * @param startCode the startCode to set
	 */
	public void setStartCode(String startCode) {
		this.startCode = startCode;
	}
	/**
	 * @param filterValue the filterValue to set
	 */
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}
	/**
	 * @param filterType the filterType to set
	 */
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

}
