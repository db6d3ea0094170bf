/*
 * Stand-in for the translation module's dictionary of one language (the session attribute
 * dictTNS): reads the table stubs.tns_dictionary of stubs/resources/stubs.sql.
 */
package com.evreren.tns.bo.util;

import stubs.StubDatabase;

public class DictionaryMgrBO {

	private static final String SELECT_TEXT = "select tns_text from stubs.tns_dictionary"
			+ " where lang = ? and menu_var = ? and tns_key = ?";

	private final String lang;

	/**
	 * @param lang the language of the translations, as in the lang column (e.g. "EN")
	 */
	public DictionaryMgrBO(String lang) {
		this.lang = lang;
	}

	/**
	 * @return the text of key on the screen menuVar, or key itself when there is none
	 */
	public String translate(String key, String menuVar) {
		String text = StubDatabase.queryString(SELECT_TEXT, lang, menuVar, key);
		return text == null ? key : text;
	}

	/**
	 * @return the label of the menu (or tab) key: the row of that menu whose key is the menu
	 *         itself; key itself when there is none
	 */
	public String translateTab(String key) {
		return translate(key, key);
	}
}
