/*
 * Stand-in for the user management module's application parameters: reads them from the table
 * stubs.usm_common_param (name, value) of stubs/resources/stubs.sql.
 */
package com.evreren.usm.vo.util;

import stubs.StubDatabase;

public class CommonParamVO {

	/**
	 * @return the value of the parameter, or null when it is not in the table
	 */
	private static String getParam(String name) {
		return StubDatabase.queryString("select param_value from stubs.usm_common_param where param_name = ?", name);
	}

	/**
	 * @return 1 when menus stay open until clicked, else 0
	 */
	public static int getDisableAutomaticMenuHiding() {
		String value = getParam("disableAutomaticMenuHiding");
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * @return where the grid buttons go: 1 the toolbar (also when unset), 2 the context menu, 3 the top
	 */
	public static int getGridButtonLocation() {
		String value = getParam("gridButtonLocation");
		return value == null ? 1 : Integer.parseInt(value.trim());
	}

	/**
	 * @return the code of the default font family (1 to 17, as the user's choice), null when unset
	 */
	public static String getFontFamily() {
		return getParam("fontFamily");
	}

	/**
	 * @return the code of the default font size (8, 9 or 10, as the user's choice), null when unset
	 */
	public static String getFontSize() {
		return getParam("fontSize");
	}
}
