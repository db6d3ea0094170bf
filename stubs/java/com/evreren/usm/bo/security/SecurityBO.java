/*
 * Stand-in for the user management module's security service, the bean securityBO of
 * WEB-INF/applicationContext.xml: reads the users of the table stubs.usm_user of
 * stubs/resources/stubs.sql. Methods that nothing calls yet throw UnsupportedOperationException.
 */
package com.evreren.usm.bo.security;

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
		return StubDatabase.queryString("select ws_password from stubs.usm_user where login = ?", userN);
	}

	@Override
	public String getUserFullName(String userName) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUserFullName(String userName, String domainName) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isMenuManaged(String sectionName) throws SoftSolException {
		throw new UnsupportedOperationException();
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

	@Override
	public HashMap getSecurityAugmentationMap(String userName, int objectId) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCMSAugType(String key, int objectId) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPreferences(int userId, String userName, String objectName, String preferenceName,
			String preferenceValue) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection getNextActions(String userName, String whereParam, int stepCode, String formName,
			String actionName, String actionParam) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getNextActionsWithNoCond(String userName, String procName, int stepCode, Integer objectId,
			String formName) throws SoftSolException {
		throw new UnsupportedOperationException();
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

	@Override
	public SecurityVO getSimpleAccess(String userN, int roleId) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Boolean getDisplayVersionning(String roleName) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGridLevel(String role) throws SoftSolException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDefaultPreferences(String prefId, String defKey, String defDesc, String defVal,
			String defValTp) throws SoftSolException {
		throw new UnsupportedOperationException();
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

	@Override
	public void deleteObjectPreferences(String userName, String objectName, String preferenceName)
			throws SoftSolException {
		throw new UnsupportedOperationException();
	}
}
