package com.evreren.common.web.grid;

import java.util.Collection;

/**
 * This interface can be implemented by any action to interface with CSV Export action
 * 
 *
 */
public interface CSVGridActionInt {
	/**
	 * @return Collection of elements to be placed as CSV records.Collection returned has to be plain collection.
	 * 	If someone wants to pre-format data then the collection can be passed to JSTL and any information can be placed 
	 */
	public Collection getGridRecordsForCSV();
}
