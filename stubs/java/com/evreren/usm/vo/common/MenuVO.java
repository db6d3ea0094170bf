/*
 * Stand-in for the user management module's menu value object: the menu (screen) whose
 * favourite parameters CommonUtilBO.getParams reads.
 */
package com.evreren.usm.vo.common;

public class MenuVO {

	private String menuVar;
	private String type;

	public String getMenuVar() {
		return menuVar;
	}

	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}

	/**
	 * @return the kind of favourite; null for the menu's parameters of no kind only
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
