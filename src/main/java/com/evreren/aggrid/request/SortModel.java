package com.evreren.aggrid.request;

/**
 * A sorted column of an AG Grid server-side request.
 */
public class SortModel {

	private String colId;
	private String sort;

	public String getColId() {
		return colId;
	}

	/**
	 * @return "asc" or "desc"
	 */
	public String getSort() {
		return sort;
	}
}
