package com.evreren.common.web.menu;

import com.evreren.common.base.BaseForm;

/**
 * Both fields are package-private and stay null until set, so same-package code may read them
 * directly.
 */
public class DefaultMenuForm extends BaseForm{
	/**
	 * Used for holding Values for Various Menu
	 */
	String menuId;
	String menuVar;
	
	
	public DefaultMenuForm(){}
	/**
	 * @return the menuId
	 */
	public String getMenuId() {
		return menuId;
	}
	/**
	 * @param menuId the menuId to set
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	/**
	 * @return the menuVar
	 */
	public String getMenuVar() {
		return menuVar;
	}
	/**
	 * @param menuVar the menuVar to set
	 */
	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}

}
