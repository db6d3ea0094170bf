/*
 * Stand-in for the user management module's privilege service (bean privilegeBO): the code of a
 * menu, from the table usmdba.usm_menu of src/main/resources/usmdba.sql.
 */
package com.evreren.usm.bo.util;

import stubs.StubDatabase;

public class PrivilegeBO {

	/**
	 * @return the menu_code of the menu whose menu_variable is menuVar, null when there is none
	 */
	public Integer getMenuCodeForMenuVar(String menuVar) {
		String code = StubDatabase.queryString("select menu_code from usmdba.usm_menu where menu_variable = ?", menuVar);
		return code == null ? null : Integer.valueOf(code);
	}
}
