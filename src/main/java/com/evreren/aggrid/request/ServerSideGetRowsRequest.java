package com.evreren.aggrid.request;

import java.util.List;
import java.util.Map;

import com.evreren.aggrid.filter.ColumnFilter;

/**
 * The request of an AG Grid server-side row model (its JSON, read with Gson): the rows asked for,
 * the grouping, the aggregations, the pivot, the sort and the filters.
 */
public class ServerSideGetRowsRequest {

	private int startRow;
	private int endRow;
	private List<ColumnVO> rowGroupCols;
	private List<ColumnVO> valueCols;
	private List<ColumnVO> pivotCols;
	private boolean pivotMode;
	private List<String> groupKeys;
	private Map<String, ColumnFilter> filterModel;
	private List<SortModel> sortModel;

	/**
	 * @return the index of the first row asked for
	 */
	public int getStartRow() {
		return startRow;
	}

	/**
	 * @return the index after the last row asked for
	 */
	public int getEndRow() {
		return endRow;
	}

	/**
	 * @return the columns the rows are grouped by, outermost first
	 */
	public List<ColumnVO> getRowGroupCols() {
		return rowGroupCols;
	}

	/**
	 * @return the aggregated columns, with their functions
	 */
	public List<ColumnVO> getValueCols() {
		return valueCols;
	}

	/**
	 * @return the pivot columns
	 */
	public List<ColumnVO> getPivotCols() {
		return pivotCols;
	}

	public boolean isPivotMode() {
		return pivotMode;
	}

	/**
	 * @return the values of the groups opened above the rows asked for, outermost first
	 */
	public List<String> getGroupKeys() {
		return groupKeys;
	}

	/**
	 * @return the filter of each filtered column, by column id
	 */
	public Map<String, ColumnFilter> getFilterModel() {
		return filterModel;
	}

	/**
	 * @return the sorted columns, in sort order
	 */
	public List<SortModel> getSortModel() {
		return sortModel;
	}
}
