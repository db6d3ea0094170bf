/*
 * Implements TreeParamsSC as plain storage: each setter keeps its argument unchanged, null or
 * blank included, and each getter returns it. All three fields start null.
 */
package com.evreren.common.vo;

public class TreeParamsSCImpl implements TreeParamsSC {
	private String startCode;

	private String filterValue;

	private String filterType;

	/*
	 *@see com.evreren.common.vo.TreeParamsSC#getStartCode()
	 */
	public String getStartCode() {
		return this.startCode;
	}

	/*
	 *@see com.evreren.common.vo.TreeParamsSC#getFilterValue()
	 */
	public String getFilterValue() {
		return this.filterValue;
	}

	/*
	 *@see com.evreren.common.vo.TreeParamsSC#getFilterType()
	 */
	public String getFilterType() {
		return this.filterType;
	}

	/*
	 *@see com.evreren.common.vo.TreeParamsSC#setStartCode(java.lang.String)
	 */
	public void setStartCode(String startCode) {
		// Unlike the sort and filter setters in GridParamsSCImpl, no blank check is made, so a
		// later call can reset the value to null or empty.
		this.startCode = startCode;
	}

	/*
	 *@see com.evreren.common.vo.TreeParamsSC#setFilterValue(java.lang.String)
	 */
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	/*
	 *@see com.evreren.common.vo.TreeParamsSC#setFilterType(java.lang.String)
	 */
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
}
