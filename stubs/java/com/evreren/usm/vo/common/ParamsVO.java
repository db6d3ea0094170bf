/*
 * Stand-in for the user management module's parameter value object: a parameter of a menu
 * (screen) kept with a favourite, its value and whose favourite it is.
 */
package com.evreren.usm.vo.common;

public class ParamsVO {

	private String menuVar;
	private String paramName;
	private String isSession;
	private String paramValue;
	private int userCode;

	public String getMenuVar() {
		return menuVar;
	}

	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * @return "1" when the value is a session attribute, else it is a request parameter
	 */
	public String getIsSession() {
		return isSession;
	}

	public void setIsSession(String isSession) {
		this.isSession = isSession;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public int getUserCode() {
		return userCode;
	}

	public void setUserCode(int userCode) {
		this.userCode = userCode;
	}
}
