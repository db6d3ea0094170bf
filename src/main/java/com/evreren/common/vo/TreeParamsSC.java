/*
 * Declares read and write access to a start code, a filter value and a filter type.
 */
package com.evreren.common.vo;

public interface TreeParamsSC {
	public String getStartCode();

	public String getFilterValue();

	public String getFilterType();

	public void setStartCode(String startCode);

	public void setFilterValue(String filterValue);

	public void setFilterType(String filterType);
}
