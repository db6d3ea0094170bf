package com.evreren.common.vo;

/**
 * Value Object for saving the Permissions on the Child Buttons Like
 * Add,modify,delete.
 * 
 **/
public class ActionPermissions {

	/**
	 * All four flags start false, so a new object grants nothing until its setters are called.
	 */
	private boolean validateAccess;

	private boolean validateAdd;

	private boolean validateModify;

	private boolean validateDelete;

	/**
	 * Names the menu entry these flags apply to.
	 */
	private String menuVar;

	/**
	 * @return the menuVar
	 */
	public String getMenuVar() {
		return menuVar;
	}

	/**
	 * @return the validateAccess
	 */
	public boolean getValidateAccess() {
		return validateAccess;
	}

	/**
	 * @return the validateAdd
	 */
	public boolean getValidateAdd() {
		return validateAdd;
	}

	/**
	 * @return the validateDelete
	 */
	public boolean getValidateDelete() {
		return validateDelete;
	}

	/**
	 * @return the validateModify
	 */
	public boolean getValidateModify() {
		return validateModify;
	}

	/**
	 * @param menuVar
	 *            the menuVar to set
	 */
	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}

	/**
	 * @param validateAccess
	 *            the validateAccess to set
	 */
	public void setValidateAccess(boolean validateAccess) {
		this.validateAccess = validateAccess;
	}

	/**
	 * @param validateAdd
	 *            the validateAdd to set
	 */
	public void setValidateAdd(boolean validateAdd) {
		this.validateAdd = validateAdd;
	}

	/**
	 * @param validateDelete
	 *            the validateDelete to set
	 */
	public void setValidateDelete(boolean validateDelete) {
		this.validateDelete = validateDelete;
	}

	/**
	 * @param validateModify
	 *            the validateModify to set
	 */
	public void setValidateModify(boolean validateModify) {
		this.validateModify = validateModify;
	}
}
