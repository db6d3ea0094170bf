/*
 * Contract for recording the date on which a named index was updated.
 */
package com.evreren.ws.infoSearch;

import java.util.Date;

public interface IndexationUpdates {

	public void setUpdateDate(String indexName, Date date);
}
