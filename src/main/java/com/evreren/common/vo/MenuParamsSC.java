/*
 * Declares read and write access to a menu identifier and a menu variable.
 */
package com.evreren.common.vo;

public interface MenuParamsSC {
	public String getMenuId();

	public String getMenuVar();

	public void setMenuId(String menuId);

	public void setMenuVar(String menuVar);
}
