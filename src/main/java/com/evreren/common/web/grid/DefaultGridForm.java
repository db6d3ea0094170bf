package com.evreren.common.web.grid;

import com.evreren.common.base.BaseForm;

/**
 * This form is used to hold the parameters related to Paging recordset 
 *
 */
public class DefaultGridForm extends BaseForm {
	
	/* Starting Page */
	private int flip = 1;
	/* Sort Order */
	private String sortOrder;
	/* Unique Grid Name */
	private String gridName;
	/* Total records in the DB */
	private int nbRec;
	/* Total Pages */
	private int flipPage;
	/* Condition where clause to execute the SQL */
	private String whereQuery;
	/* Predict the total number of records matching the SQL where */
	private boolean predictNBPages;
	//If search Icon is clicked or not
	private boolean loaded;
	/* New grid menu custom settings */

	/**
	 * This parameter is used in the Menu dropdown, so that passing this variable and BmObjectCode
	 * , The column customizations are picked up!
	 */ 
	private String menuVariable;
	private String bmObjectId;
	/* SearchText for a search Icon */
	private String searchFilter;
	//Sql Query Condition Parameter attached to the grid 
	private String sqlCond;
	
	/* All control display Properties */
	/* Allow Flipping of pages */
	private boolean allowFlip = true;
	/* Generate the Grid Body */
	private boolean generateGridBody = true;
	
	/**
	 * By default flip is page 1 and allowFlip and generateGridBody are true. The counts start at
	 * zero and the strings stay null until set.
	 */
	public DefaultGridForm() {
		super();
		log.trace("GridForm constucted");
	}

	/**
	 * @param flip
	 *            the flip to set
	 */
	public void setFlip(int flip) {
		this.flip = flip;
	}

	/**
	 * @param nbRec
	 *            the nbRec to set
	 */
	public void setNbRec(int nbRec) {
		this.nbRec = nbRec;
	}

	/**
	 * @param whereQuery
	 *            the whereQuery to set
	 */
	public void setWhereQuery(String whereQuery) {
		// The raw where clause is written to the trace log, so anything it contains appears there.
		log.trace(whereQuery);
		this.whereQuery = whereQuery;
	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(String sortOrder) {
		log.trace(sortOrder);
		this.sortOrder = sortOrder;
	}

	/**
	 * @param predictNBPages
	 *            the predictNBPages to set
	 */
	public void setPredictNBPages(boolean predictNBPages) {
		this.predictNBPages = predictNBPages;
	}

	/**
	 * @param gridName the gridName to set
	 */
	public void setGridName(String gridName) {
		this.gridName = gridName;
	}

	/**
	 * @param allowFlip the allowFlip to set
	 */
	public void setAllowFlip(boolean allowFlip) {
		this.allowFlip = allowFlip;
	}
	/**
	 * @param loaded the Loaded to set
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * @param generateGridBody
	 *            the generateGridBody to set
	 */
	public void setGenerateGridBody(boolean generateGridBody) {
		this.generateGridBody = generateGridBody;
	}

	/**
	 * @param menuVariable the menuVariable to set
	 */
	public void setMenuVariable(String menuVariable) {
		this.menuVariable = menuVariable;
	}

	/**
	 * @param bmObjectId the bmObjectId to set
	 */
	public void setBmObjectId(String bmObjectId) {
		this.bmObjectId = bmObjectId;
	}

	/**
	 * @return the flip
	 */
	public int getFlip() {
		// This overwrites flip for good. Turning allowFlip back on later does not restore the
		// earlier page, so setFlip must be called again.
		if (!allowFlip) {
			setFlip(-1);
		}
		return flip;
	}

	/**
	 * @return the nbRec
	 */
	public int getNbRec() {
		return nbRec;
	}

	/**
	 * @return the whereQuery
	 */
	public String getWhereQuery() {
		return whereQuery;
	}

	/**
	 * @return the sortOrder
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * @return the predictNBPages
	 */
	public boolean getPredictNBPages() {
		// The boolean getters use the get prefix rather than is, so bean tooling resolves the
		// properties by these names.
		return predictNBPages;
	}

	/**
	 *@return the gridName 
	 */
	public String getGridName() {
		return gridName;
	}

	/**
	 * @return the allowFlip
	 */
	public boolean getAllowFlip() {
		return allowFlip;
	}

	/**
	 * @return the Loaded
	 */
	public boolean getLoaded() {
		return loaded;
	}

	/**
	 * @return the generateGridBody
	 */
	public boolean getGenerateGridBody() {
		return generateGridBody;
	}

	/**
	 * @return the menuVariable
	 */
	public String getMenuVariable() {
		return menuVariable;
	}

	/**
	 * @return the bmObjectId
	 */
	public String getBmObjectId() {
		return bmObjectId;
	}

	/**
	 * @return the searchFilter
	 */
	public String getSearchFilter() {
		return searchFilter;
	}

	/**
	 * @param searchFilter the searchFilter to set
	 */
	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * @return the flipPage
	 */
	public int getFlipPage() {
		// flipPage, nbRec and flip are stored independently, and nothing here keeps them
		// consistent. For example, nbRec 45 with 10 rows per page would need flipPage set to 5 by
		// the caller.
		return flipPage;
	}

	/**
	 * @param flipPage the flipPage to set
	 */
	public void setFlipPage(int flipPage) {
		this.flipPage = flipPage;
	}

	/**
	 * @return sqlCond attached to this Grid
	 */
	public String getSqlCond() {
		return sqlCond;
	}

	/**
	 * @param sqlCond the sqlCond to set
	 */
	public void setSqlCond(String sqlCond) {
		// The condition is logged verbatim at trace level before being stored.
		log.trace("sqlCond = "+sqlCond);
		this.sqlCond = sqlCond;
	}

}
