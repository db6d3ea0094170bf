package com.evreren.common.base;

import com.evreren.common.util.UsmLogging;
import com.evreren.common.vo.UsmLogVO;

import java.io.Serializable;

import evreren.util.logging.Log;

/**
 * Base for business objects. It holds an optional user-action and exception logger and a flag,
 * carried from configuration, saying whether mainframe work joins the transaction.
 */
public class BaseBO implements Serializable{

	private boolean includeMainframeInTransaction; 
	
	protected static Log log = Log.getInstance();
	
	//Object for User Action Logging and Exception Logging 
	UsmLogging usmLogging = null;
	
	/**
	 * Logging is optional. When no UsmLogging was injected, the call is skipped silently rather
	 * than failing.
	 */
	protected void updateUsrLogAction(UsmLogVO logObject){
		if(usmLogging != null){
			usmLogging.updateUsrLogAction(logObject);
		}
	}

	/**
	 * Same rule as action logging: with no UsmLogging set, nothing is recorded.
	 */
	protected void updateUsrLogException(UsmLogVO logObject){
		if(usmLogging != null){
			usmLogging.updateUsrLogException(logObject);
		}
	}
	/**
	 * @return Returns the usmLogging.
	 */
	public UsmLogging getUsmLogging() {
		return usmLogging;
	}

	/**
	 * @param usmLogging The usmLogging to set.
	 */
	public void setUsmLogging(UsmLogging usmLogging) {
		this.usmLogging = usmLogging;
	}

	/**
	 * @return the includeMainframeInTransaction
	 */
	public boolean isIncludeMainframeInTransaction() {
		return includeMainframeInTransaction;
	}

	/**
	 * @param includeMainframeInTransaction the includeMainframeInTransaction to set
	 */
	public void setIncludeMainframeInTransaction(
			boolean includeMainframeInTransaction) {
		this.includeMainframeInTransaction = includeMainframeInTransaction;
	}
	
}
