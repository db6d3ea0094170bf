package com.evreren.datatables.mapping;

import java.util.List;

/**
 * The request of a DataTables server-side table (its JSON, read with Gson): the page, the global
 * search, the columns and the sort order.
 */
public class DataTablesInput {

	private Integer draw;
	private int start;
	private int length;
	private Search search;
	private List<Column> columns;
	private List<Order> order;

	/**
	 * @return the request's counter, sent back with the result
	 */
	public Integer getDraw() {
		return draw;
	}

	/**
	 * @return the index of the first row of the page
	 */
	public int getStart() {
		return start;
	}

	/**
	 * @return the number of rows of a page
	 */
	public int getLength() {
		return length;
	}

	public Search getSearch() {
		return search;
	}

	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * @return the sorted columns, in sort order
	 */
	public List<Order> getOrder() {
		return order;
	}

	/** The global search. */
	public static class Search {

		private String value;

		public String getValue() {
			return value;
		}
	}

	/** A column of the table. */
	public static class Column {

		private String data;
		private boolean searchable;

		/**
		 * @return the column's data (the property of the rows)
		 */
		public String getData() {
			return data;
		}

		public boolean getSearchable() {
			return searchable;
		}
	}

	/** A sorted column. */
	public static class Order {

		private int column;
		private String dir;

		/**
		 * @return the index of the column in the columns
		 */
		public int getColumn() {
			return column;
		}

		/**
		 * @return "asc" or "desc"
		 */
		public String getDir() {
			return dir;
		}
	}
}
