/*
 * Stand-in for the user management module's security service, the bean securityBO of
 * WEB-INF/applicationContext.xml, on the tables of stubs/resources/stubs.sql: the users
 * (stubs.usm_user), their rights on the menus (stubs.usm_privilege), their preferences
 * (stubs.usm_preference, stubs.usm_default_preference), the menus' options (stubs.usm_menu_option),
 * the field security (stubs.usm_field_security), the actions chains (stubs.usm_next_action) and
 * the managed menus (usmdba.usm_menu). Its parameters are named after what the callers pass
 * (BaseAction), not after the interface. A database failure is reported as a SoftSolException.
 * Methods that nothing calls throw UnsupportedOperationException.
 */
package com.evreren.usm.bo.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import com.evreren.common.base.BaseSecurityBO;
import com.evreren.common.exception.SoftSolException;
import com.evreren.common.vo.SecurityVO;

import stubs.StubDatabase;

public class SecurityBO extends BaseSecurityBO {

	/**
	 * @return the password of the web-service UsernameTokens of the user whose login is userN, or
	 *         null when there is no such user
	 */
	@Override
	public String getWebSericeAccess(String userN) throws SoftSolException {
		return StubDatabase.reported(() -> StubDatabase.queryString("select ws_password from stubs.usm_user where login = ?", userN));
	}

	@Override
	public String getUserFullName(String userName) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param login the user's login
	 * @param isRefSupplier "true" for a reference-supplier or RCS user, else "false"
	 * @return the full name of the user of that login and kind, null when there is none
	 */
	@Override
	public String getUserFullName(String login, String isRefSupplier) throws SoftSolException {
		return StubDatabase.reported(() -> StubDatabase.queryString("select full_name from stubs.usm_user where login = ?"
				+ " and (ref_supp_user = '1' or rcs_user = '1') = ?", login, Boolean.valueOf(isRefSupplier)));
	}

	/**
	 * @return whether the menu (a feature switch) menuVar is managed: menu_managed '1' in usm_menu
	 */
	@Override
	public boolean isMenuManaged(String menuVar) throws SoftSolException {
		return "1".equals(StubDatabase.reported(() -> StubDatabase.queryString("select menu_managed from usmdba.usm_menu where menu_variable = ?", menuVar)));
	}

	@Override
	public String getDefaultPreferences(String userName, HttpServletRequest request) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPreferences(int userId, String userName, String objectName, String preferenceName,
			HttpServletRequest request) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getSecurityMap(String userName, int objectId, String objectName, int roleId)
			throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getSecurityMap(String userName, int objectId, String objectName, int roleId,
			boolean checkParent) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the security (display, modify) of each field of the screen menuVar that the user's
	 *         field security names, by field name
	 */
	@Override
	public HashMap getSecurityAugmentationMap(String menuVar, int userCode) throws SoftSolException {
		HashMap<String, SecurityVO> fields = new HashMap<String, SecurityVO>();
		for (String[] row : StubDatabase.reported(() -> StubDatabase.queryRows("select field_name, can_display, can_modify from stubs.usm_field_security"
				+ " where menu_var = ? and user_code = ?", menuVar, String.valueOf(userCode)))) {
			SecurityVO security = new SecurityVO();
			security.setMenuVar(menuVar);
			security.setCanDisplay(Boolean.valueOf("1".equals(row[1])));
			security.setCanModify(Boolean.valueOf("1".equals(row[2])));
			fields.put(row[0], security);
		}
		return fields;
	}

	/**
	 * @return whether the screen menuVar is a CMS augmentation menu (for any user)
	 */
	@Override
	public boolean isCMSAugType(String menuVar, int userCode) throws SoftSolException {
		return "1".equals(StubDatabase.reported(() -> StubDatabase.queryString("select cms_aug_type from stubs.usm_menu_option where menu_var = ?", menuVar)));
	}

	/**
	 * Stores the preference XML of the user on the object (uri) of the module of the application.
	 */
	@Override
	public void setPreferences(int userCode, String appName, String moduleName, String objectName,
			String preferenceValue) throws SoftSolException {
		StubDatabase.reported(() -> StubDatabase.update("insert into stubs.usm_preference (user_code, app_name, module_name, object_name, pref_value)"
				+ " values (?, ?, ?, ?, ?) on conflict (user_code, app_name, module_name, object_name)"
				+ " do update set pref_value = excluded.pref_value", userCode, appName, moduleName, objectName, preferenceValue));
	}

	@Override
	public Collection getNextActions(String userName, String whereParam, int stepCode, String formName,
			String actionName, String actionParam) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The actions chain of the parent menu from the order of the menu on, whatever their
	 * conditions: the menus the user may display, of no item category or of the given one.
	 * @return "menuVarOrders" (menu variable to its order, as text) and "menuVarLst" (the
	 *         "menuVar~order" of each, in order); empty when the chain has none
	 */
	@Override
	public HashMap getNextActionsWithNoCond(String menuVar, String parentMenuVar, int userCode, Integer order,
			String itemCategory) throws SoftSolException {
		HashMap<String, Object> actions = new HashMap<String, Object>();
		HashMap<String, String> orders = new HashMap<String, String>();
		ArrayList<String> menus = new ArrayList<String>();
		for (String[] row : StubDatabase.reported(() -> StubDatabase.queryRows("select a.menu_var, a.action_order from stubs.usm_next_action a"
				+ " join stubs.usm_privilege p on p.menu_var = a.menu_var and p.user_code = ? and p.can_display = '1'"
				+ " where a.parent_menu_var = ? and a.action_order >= ? and (a.item_category is null or a.item_category = ?)"
				+ " order by a.action_order", userCode, parentMenuVar, order, itemCategory))) {
			orders.put(row[0], row[1]);
			menus.add(row[0] + "~" + row[1]);
		}
		if (!menus.isEmpty()) {
			actions.put("menuVarOrders", orders);
			actions.put("menuVarLst", menus);
		}
		return actions;
	}

	@Override
	public HashMap getAccessForMenu(String userName, int roleId, String programName, int objectId)
			throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getAccessPerSection(String userName, int roleId, String programName, int objectId)
			throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getAccessPerSection(String userName, int programId, String sectionName, String objectName,
			String language, int roleId) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getAccessPerSection(String userName, int programId, String sectionName, String objectName,
			String language, String condition, int roleId) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the rights of the user on the menu menuVar, null when the user has none there
	 */
	@Override
	public SecurityVO getSimpleAccess(String menuVar, int userCode) throws SoftSolException {
		for (String[] row : StubDatabase.reported(() -> StubDatabase.queryRows("select can_display, can_add, can_modify, can_delete, can_export, can_print"
				+ " from stubs.usm_privilege where menu_var = ? and user_code = ?", menuVar, userCode))) {
			SecurityVO security = new SecurityVO();
			security.setMenuVar(menuVar);
			security.setCanDisplay(Boolean.valueOf("1".equals(row[0])));
			security.setCanAdd(Boolean.valueOf("1".equals(row[1])));
			security.setCanModify(Boolean.valueOf("1".equals(row[2])));
			security.setCanDelete(Boolean.valueOf("1".equals(row[3])));
			security.setCanExport(Boolean.valueOf("1".equals(row[4])));
			security.setCanPrint(Boolean.valueOf("1".equals(row[5])));
			return security;
		}
		return null;
	}

	/**
	 * @return whether the screen menuVar shows the versions of its fields
	 */
	@Override
	public Boolean getDisplayVersionning(String menuVar) throws SoftSolException {
		return Boolean.valueOf("1".equals(StubDatabase.reported(() -> StubDatabase.queryString(
				"select display_versionning from stubs.usm_menu_option where menu_var = ?", menuVar))));
	}

	@Override
	public String getGridLevel(String role) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Stores the default preference XML of the screen menuVar on the object (uri) of the
	 * application, for the users who have none of their own.
	 */
	@Override
	public void setDefaultPreferences(String menuVar, String appName, String objectName, String preferenceValue,
			String moduleName) throws SoftSolException {
		StubDatabase.reported(() -> StubDatabase.update("insert into stubs.usm_default_preference (menu_var, app_name, object_name, module_name, pref_value)"
				+ " values (?, ?, ?, ?, ?) on conflict (menu_var, app_name, object_name) do update"
				+ " set module_name = excluded.module_name, pref_value = excluded.pref_value",
				menuVar, appName, objectName, moduleName, preferenceValue));
	}

	@Override
	public String exportDefaultPref() throws SoftSolException, Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void importDefaultPref(String xml) throws SoftSolException, Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getSecurityMap(String userName, int applicationId, String componentName, int fileId,
			String fecha) throws SoftSolException, Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getSecurityMap(String userName, int domainId, String sectionName, int roleId,
			boolean isRoleObject, String language) throws SoftSolException, Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getSecurityMapByRoleProgram(String userName, int programId, String language,
			int orderRoleProgId, Collection roles) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Deletes the preferences of every user on the object (uri) of the module of the application.
	 */
	@Override
	public void deleteObjectPreferences(String appName, String moduleName, String objectName)
			throws SoftSolException {
		StubDatabase.reported(() -> StubDatabase.update("delete from stubs.usm_preference where app_name = ? and module_name = ? and object_name = ?",
				appName, moduleName, objectName));
	}
}
