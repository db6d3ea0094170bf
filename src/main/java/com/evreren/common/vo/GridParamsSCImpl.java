/*
 * Holds the search and display parameters for one grid request and turns them into a record
 * window. Callers set the page size with setNbRec and the page through setFlip or setFlipPage.
 * getRecToSkip, getRecTo and getRowBounds derive the offset and limit from those values on each
 * call, so they must be read after the setters run. The SQL set-difference and recursion keywords
 * are fixed at construction from the database driver name.
 */
package com.evreren.common.vo;

import com.evreren.common.base.BaseSC;
import com.evreren.common.base.DBVendor;

import org.apache.ibatis.session.RowBounds;

public class GridParamsSCImpl extends BaseSC implements GridParamsSC {
    private String sortOrder;

    private String whereQuery;

    private String gridName;

    private String searchFilter;

    private String predictNBPages;

    private String menuVariable;

    //Grouping Summation Calculation
    private String groupFunction = " '' cnt_group";

    //Alias Column Name
    private String groupColumnAlias;

    //Grouping Column List
    private String groupColumnList;

    private Integer bmObjectId;

    /**
     * Page size; left at 0, it makes both getRecToSkip and getRecTo return 0 whatever the page.
     */
    private int nbRec;

    private int flip;

    private int flipPage;

    private String groupFilter;
    private String groupColumn;
    private String isGroupingPivotMode;
    private String isGrouping;
    private String isPivotMode;
    private String pivotFunction;
    private String pivotAgg;
    private String allCols;
    private String pivotCols;

    private String beginBlock;
    private String endBlock;
    private String listAggFunc;
    private String tableSplit;
    /**
     * Built per instance from a name passed to DBVendor; the two keyword fields below read its
     * driver name, so this field must stay declared before them, since initializers run in textual
     * order.
     */
    private DBVendor dbv = new DBVendor("SoftUsm");
    /**
     * MINUS when the upper-cased driver name contains ORACLE, so oracle in any letter case
     * matches; otherwise EXCEPT.
     */
    private String minusKeywords = (dbv != null && dbv.getDriverName().toUpperCase().indexOf("ORACLE") > -1) ? "MINUS" : "EXCEPT";
    /**
     * Empty for Oracle drivers, otherwise RECURSIVE, using the same driver-name test as
     * minusKeywords.
     */
    private String recursiveKeywords = (dbv != null && dbv.getDriverName().toUpperCase().indexOf("ORACLE") > -1) ? "" : "RECURSIVE";

    private Integer draw;
    
    /*
     *@see com.evreren.common.vo.GridParamsSC#getWhereQuery()
     */
    public String getWhereQuery() {
            return whereQuery;
    }

    /**
     * MyBatis RowBounds take an offset and a limit: the offset is getRecToSkip and the limit is
     * the page size, so page 3 of 20 rows yields offset 40 and limit 20.
     */
    public RowBounds getRowBounds() {
            return new RowBounds(getRecToSkip(), getNbRec());
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#getRecToSkip()
     */
    public int getRecToSkip() {
            // A positive flipPage wins over flip; flip is used only when flipPage is 0 or
            // negative.
            int flp = (this.flipPage > 0) ? this.flipPage : getFlip();
            // Pages are 1-based: nbRec 20 and page 3 skip 20 * 2 = 40 records, and page 1 skips 0.
            // A page of 0 gives -nbRec.
            return getNbRec() * (flp-1);        
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#getRecTo()
     */
    public int getRecTo() {
            // End of the window is skip plus page size, so page 3 of 20 rows gives 40 + 20 = 60.
            return getRecToSkip() + getNbRec();
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#setSortOrder(java.lang.String)
     */
    public void setSortOrder(String order) {
            // Null, empty or whitespace-only values are ignored and the previous order stays.
            // Accepted values are stored untrimmed, and no call can reset the field to null.
            if ((order != null) && (order.trim().length() != 0)) {
                    this.sortOrder = order;
            }
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#getSortOrder()
     */
    public String getSortOrder() {
            return this.sortOrder;
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#setWhereQuery(java.lang.String)
     */
    public void setWhereQuery(String search) {
            // Same rule as setSortOrder: a blank filter leaves the earlier whereQuery in place.
            if ((search != null) && (search.trim().length() != 0)) {
                    this.whereQuery = search;
            }
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#getNbRec()
     */
    public int getNbRec() {
            return this.nbRec;
    }

    /*
     *@see com.evreren.common.vo.GridParamsSC#setNbRec(int)
     */
    public void setNbRec(int nbRec) {
            this.nbRec = nbRec;
    }
    /**
     * @see com.evreren.common.vo.GridParamsSC#setFlip(int)
     */
    public void setFlip(int flip) {
            // Used for paging only while flipPage is not positive.
            this.flip = flip;
    }

    /**
     * @see com.evreren.common.vo.GridParamsSC#getFlip()
     */
    public int getFlip() {
            return this.flip;
    }

    /**
     * @param gridName the gridName to set
     */
    public void setGridName(String gridName) {
            this.gridName = gridName;
    }

    /**
     * @return the gridName
     */
    public String getGridName() {
            return this.gridName;
    }

    /**
     * @return the predictNBPages
     */
    public String getPredictNBPages() {
            return this.predictNBPages;
    }

    /**
     * @return The menu variable
     */
    public String getMenuVariable() {
            return this.menuVariable;
    }
    
    public Integer getBmObjectId() {
        return bmObjectId;
    }

    /**
     * @param predictNBPages the predictNBPages to set
     */
    public void setPredictNBPages(String predictNBPages) {
            this.predictNBPages = predictNBPages;
    }

    /**
     * @param menuVariable The menu variable
     */
    public void setMenuVariable(String menuVariable) {
            this.menuVariable = menuVariable;
    }
    
    public void setBmObjectId(Integer bmObjectId) {
        this.bmObjectId = bmObjectId;
    }

    public String toString() {
        // Reports only the sort order and the where query.
        return "order=" + sortOrder + "/search=" + whereQuery;
    }

    /**
     * Kept apart from whereQuery; nothing in this class combines the two.
     */
    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public int getFlipPage() {
        return flipPage;
    }

    /*
     * @see
     * com.evreren.common.vo.GridParamsSC#setFlipPage(int)
     */
    @Override
    public void setFlipPage(int flipPage) {
        // A value above 0 overrides flip in getRecToSkip; setting 0 falls back to flip.
        this.flipPage = flipPage;
    }

	@Override
	public String getGroupFilter() {
		return groupFilter;
	}

	@Override
	public void setGroupFilter(String groupFilter) {
		this.groupFilter = groupFilter;
	}

	@Override
	public String getGroupColumn() {
		return groupColumn;
	}

	@Override
	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}

	@Override
	public String getIsGroupingPivotMode() {
		return isGroupingPivotMode;
	}

	@Override
	public void setIsGroupingPivotMode(String isGroupingPivotMode) {
		this.isGroupingPivotMode = isGroupingPivotMode;
	}

	@Override
	public String getIsGrouping() {
		return isGrouping;
	}

	@Override
	public void setIsGrouping(String isGrouping) {
		this.isGrouping = isGrouping;
	}

	@Override
	public String getIsPivotMode() {
		return isPivotMode;
	}

	@Override
	public void setIsPivotMode(String isPivotMode) {
		this.isPivotMode = isPivotMode;
	}

	@Override
	public String getPivotFunction() {
		return pivotFunction;
	}

	@Override
	public void setPivotFunction(String pivotFunction) {
		this.pivotFunction = pivotFunction;
	}

	@Override
	public String getPivotAgg() {
		return pivotAgg;
	}

	@Override
	public void setPivotAgg(String pivotAgg) {
		this.pivotAgg = pivotAgg;
	}

	@Override
	public String getAllCols() {
		return allCols;
	}

	@Override
	public void setAllCols(String allCols) {
		this.allCols = allCols;
	}

	@Override
	public String getPivotCols() {
		return pivotCols;
	}

	@Override
	public void setPivotCols(String pivotCols) {
		this.pivotCols = pivotCols;
	}

	/* (non-Javadoc)
	 * @see com.evreren.common.vo.GridParamsSC#getBeginBlock()
	 */
	@Override
	public String getBeginBlock() {
		return beginBlock;
	}

	/* (non-Javadoc)
	 * @see com.evreren.common.vo.GridParamsSC#getEndBlock()
	 */
	@Override
	public String getEndBlock() {
		return endBlock;
	}

	/* (non-Javadoc)
	 * @see com.evreren.common.vo.GridParamsSC#setBeginBlock(java.lang.String)
	 */
	@Override
	public void setBeginBlock(String beginBlock) {
		this.beginBlock = beginBlock;
	}

	/* (non-Javadoc)
	 * @see com.evreren.common.vo.GridParamsSC#setEndBlock(java.lang.String)
	 */
	@Override
	public void setEndBlock(String endBlock) {
		this.endBlock = endBlock;
	}

	/**
	 * @return the listAggFunc
	 */
	public String getListAggFunc() {
		return listAggFunc;
	}

	/**
	 * @param listAggFunc the listAggFunc to set
	 */
	public void setListAggFunc(String listAggFunc) {
		this.listAggFunc = listAggFunc;
	}

	/**
	 * @return the minusKeywords
	 */
	public String getMinusKeywords() {
		// Set once during construction; no setter exists for this or for recursiveKeywords.
		return minusKeywords;
	}

	public String getRecursiveKeywords() {
		return recursiveKeywords;
	}

	/**
	 * @return the tableSplit
	 */
	public String getTableSplit() {
		return tableSplit;
	}

	/**
	 * @param tableSplit the tableSplit to set
	 */
	public void setTableSplit(String tableSplit) {
		this.tableSplit = tableSplit;
	}

	/**
	 * groupFunction starts as a select fragment yielding an empty literal aliased cnt_group, and
	 * keeps it until setGroupFunction runs.
	 */
	public String getGroupFunction() {
		return groupFunction;
	}

	public void setGroupFunction(String groupFunction) {
		this.groupFunction = groupFunction;
	}

	public String getGroupColumnAlias() {
		return groupColumnAlias;
	}

	public void setGroupColumnAlias(String groupColumnAlias) {
		this.groupColumnAlias = groupColumnAlias;
	}

	public String getGroupColumnList() {
		return groupColumnList;
	}

	public void setGroupColumnList(String groupColumnList) {
		this.groupColumnList = groupColumnList;
	}
        
	public Integer getDraw() {
		return draw;
	}

	public void setDraw(Integer draw) {
		this.draw = draw;
	}
}
