/*
 * Holds per-menu view rights as nullable Booleans and answers each one through getBooleanValue,
 * which turns null into false, so any right never set is denied. The no-argument constructor
 * grants display only. The boolean constructor sets every right except required to its argument.
 */
package com.evreren.common.vo;

/**
 * This class is used to transfert security information to the view
 */
public class SecurityVO {

	/**
	 * Only the setter fills menuVar; neither constructor sets it.
	 */
	private String menuVar;

	private Boolean canAdd;

	private Boolean canModify;

	private Boolean canDelete;

	private Boolean canExport;

	private Boolean canPrint;

	private Boolean required;

	private Boolean canDisplay;

	/**
	 * Default constructor. It sets the canDisplay property to true.
	 */
	public SecurityVO() {
		this.canDisplay = new Boolean(true);
	}

	/**
	 * required is not touched, so it stays null and isRequired returns false even when
	 * allowAllRights is true.
	 */
	public SecurityVO(boolean allowAllRights) {
		this.canAdd = new Boolean(allowAllRights);
		this.canModify = new Boolean(allowAllRights);
		this.canDelete = new Boolean(allowAllRights);
		this.canExport = new Boolean(allowAllRights);
		this.canPrint = new Boolean(allowAllRights);
		this.canDisplay = new Boolean(allowAllRights);
	}

	/**
	 * null and FALSE give false and only TRUE gives true, so a null field is never unboxed.
	 */
	private boolean getBooleanValue(Boolean b) {
		return ((b != null) && b) ? true : false;
	}

	public boolean canDisplay() {
		return getBooleanValue(this.canDisplay);
	}

	public boolean canAdd() {
		return getBooleanValue(this.canAdd);
	}

	public boolean canDelete() {
		return getBooleanValue(this.canDelete);
	}

	public boolean canExport() {
		return getBooleanValue(this.canExport);
	}

	public boolean canModify() {
		return getBooleanValue(this.canModify);
	}

	public boolean canPrint() {
		return getBooleanValue(this.canPrint);
	}

	public boolean isRequired() {
		return getBooleanValue(this.required);
	}

	/**
	 * Passing null to any of these setters denies the right rather than failing.
	 */
	public void setCanDisplay(Boolean canDisplay) {
		this.canDisplay = canDisplay;
	}

	public void setCanAdd(Boolean canAdd) {
		this.canAdd = canAdd;
	}

	public void setCanDelete(Boolean canDelete) {
		this.canDelete = canDelete;
	}

	public void setCanExport(Boolean canExport) {
		this.canExport = canExport;
	}

	public void setCanModify(Boolean canModify) {
		this.canModify = canModify;
	}

	public void setCanPrint(Boolean canPrint) {
		this.canPrint = canPrint;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public String getMenuVar() {
		return menuVar;
	}

	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}

}
