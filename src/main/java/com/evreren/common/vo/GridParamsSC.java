/*
 * Declares the parameters a paged grid query carries: filter text, sort order, page size and page
 * number, grouping and pivot settings, block markers, and database-specific set and recursion
 * keywords. GridParamsSCImpl implements it and derives the record window from page size and page
 * instead of storing it.
 */
package com.evreren.common.vo;

public interface GridParamsSC {
	public String getWhereQuery();

	/**
	 * getRecToSkip and getRecTo have no setters; implementations compute them from getNbRec and
	 * the page number.
	 */
	public int getRecToSkip();

	public int getNbRec();

	public int getRecTo();

	public String getSortOrder();

	public int getFlip();

	public String getGridName();

	public String getPredictNBPages();
	
	/**
	 * The menu variable is read-only through this interface.
	 */
	public String getMenuVariable();

	public void setFlip(int flip);

	public void setWhereQuery(String whereQuery);

	public void setSortOrder(String sortOrder);

	public void setNbRec(int nbRec);

	public void setGridName(String gridName);

	public void setPredictNBPages(String predictNBPages);
	
	/**
	 * setFlipPage has no matching getter here; the implementation lets it take precedence over
	 * setFlip.
	 */
	public void setFlipPage(int flipPage);
	
	public String getBeginBlock();
	
	public String getEndBlock();
	
	public void setBeginBlock(String beginBlock);
	
	public void setEndBlock(String endBlock);
	
	public String getListAggFunc();
	
	public void setListAggFunc(String listAggFunc);

	public String getTableSplit();

	public void setTableSplit(String tableSplit);
	
	/**
	 * Neither keyword getter has a setter, so the implementation fixes both values.
	 */
	public String getMinusKeywords();

	public String getRecursiveKeywords();

	/**
	 * Grouping Functions
	 */
	public String getGroupFilter();

	public void setGroupFilter(String groupFilter);

	public String getGroupColumn();

	public void setGroupColumn(String groupColumn);

	public String getIsGroupingPivotMode();

	public void setIsGroupingPivotMode(String isGroupingPivotMode);

	public String getIsGrouping();

	public void setIsGrouping(String isGrouping);

	/**
	 * Pivoting
	 *
	 */
	public String getIsPivotMode();

	public void setIsPivotMode(String isPivotMode);

	public String getPivotFunction();

	public void setPivotFunction(String pivotFunction);

	public String getPivotAgg();

	public void setPivotAgg(String pivotAgg);

	public String getAllCols();

	public void setAllCols(String allCols);

	public String getPivotCols();

	public void setPivotCols(String pivotCols);

}
