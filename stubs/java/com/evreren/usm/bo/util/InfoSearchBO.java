/*
 * Stand-in for the user management module's search index service: keeps the date of the last
 * update of each search index in the table stubs.usm_search_index of stubs/resources/stubs.sql.
 */
package com.evreren.usm.bo.util;

import java.sql.Timestamp;
import java.util.Date;

import com.evreren.common.exception.SoftSolException;

import stubs.StubDatabase;

public class InfoSearchBO {

	/**
	 * Stores date as the update date of the index indexName (replacing the one stored before).
	 */
	public void updateSearchIndex(String indexName, Date date) throws SoftSolException {
		StubDatabase.update("insert into stubs.usm_search_index (index_name, update_date) values (?, ?)"
				+ " on conflict (index_name) do update set update_date = excluded.update_date",
				indexName, date == null ? null : new Timestamp(date.getTime()));
	}
}
