/*
 * Service implementation that records an index update date by logging it and passing the index
 * name and date to the injected InfoSearchBO.
 */
package com.evreren.ws.infoSearch.impl;

import com.evreren.common.exception.SoftSolException;
import com.evreren.usm.bo.util.InfoSearchBO;
import com.evreren.ws.infoSearch.IndexationUpdates;

import java.util.Date;

import evreren.util.logging.Log;

public class IndexationUpdatesWS implements IndexationUpdates {

	protected static Log log = Log.getInstance();
	InfoSearchBO infoSearchBO;
	
	@Override
	public void setUpdateDate(String indexName, Date date) {
		try {
			log.info("**********Index Update Date**********");
			// infoSearchBO must be injected first. A SoftSolException is logged, printed and
			// rethrown, so the caller gets a fault.
			infoSearchBO.updateSearchIndex(indexName, date);
		} catch (SoftSolException e) {
			log.error(e, "Error in Class : IndexationUpdatesWS");
			System.out.println("*Error in Class " + " IndexationUpdatesWS  " +  " : " + e.getMessage());
			// The interface method declares no checked exceptions, so the SoftSolException is
			// wrapped in an unchecked one that keeps its message and cause.
			throw new IllegalStateException(e.getMessage(), e);
		}	
	}

	public InfoSearchBO getInfoSearchBO() {
		return infoSearchBO;
	}

	public void setInfoSearchBO(InfoSearchBO infoSearchBO) {
		this.infoSearchBO = infoSearchBO;
	}

}
