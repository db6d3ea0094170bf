package com.evreren.aggrid.filter;

/**
 * The filter of one column of an AG Grid server-side request, whatever its kind.
 */
public class ColumnFilter {

	private String filterType;
	private String type;
	private String filter;
	private String filterTo;
	private String dateFrom;
	private String dateTo;

	/**
	 * @return the kind of filter: "text", "number", "set" or "date"
	 */
	public String getFilterType() {
		return filterType;
	}

	/**
	 * @return the operator, such as "contains", "equals", "lessThan" or "inRange"
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the value (for a set filter, the list of values as written in an SQL IN list)
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * @return the upper bound of a number range
	 */
	public String getFilterTo() {
		return filterTo;
	}

	/**
	 * @return the date of a date filter, as "yyyy-MM-dd HH:mm:ss"
	 */
	public String getDateFrom() {
		return dateFrom;
	}

	/**
	 * @return the upper bound of a date range, as "yyyy-MM-dd HH:mm:ss"
	 */
	public String getDateTo() {
		return dateTo;
	}
}
