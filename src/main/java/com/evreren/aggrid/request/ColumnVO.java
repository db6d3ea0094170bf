package com.evreren.aggrid.request;

/**
 * A column of an AG Grid server-side request: a grouping, value or pivot column.
 */
public class ColumnVO {

	private String field;
	private String aggFunc;

	/**
	 * @return the column's field (the property of the rows)
	 */
	public String getField() {
		return field;
	}

	/**
	 * @return the aggregation function of a value column, such as "sum" or "count"
	 */
	public String getAggFunc() {
		return aggFunc;
	}
}
