/*
 * Abstract base for security business objects that joins BaseBO to the BaseSecurityBoInt contract.
 * It re-declares many interface operations as abstract, so a concrete subclass must supply the
 * security maps, preference handling, next-action lookups and access checks; getWebSericeAccess is
 * the only one given a body. Interface methods not listed here, such as getUserFullName or
 * isMenuManaged, are likewise left to a subclass or to BaseBO.
 */
package com.evreren.common.base;

import com.evreren.common.exception.SoftSolException;
import com.evreren.common.vo.SecurityVO;

import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseSecurityBO extends BaseBO implements BaseSecurityBoInt {

  @Override
  public abstract HashMap getSecurityMap(String userName, int objectId, String objectName,
      int roleId) throws SoftSolException;

  @Override
  public abstract HashMap getSecurityMap(String userName, int objectId, String objectName,
      int roleId, boolean checkParent) throws SoftSolException;

  @Override
  public abstract String getDefaultPreferences(String userName, HttpServletRequest request)
      throws SoftSolException;

  @Override
  public abstract String getPreferences(int userId, String userName, String objectName,
      String preferenceName, HttpServletRequest request) throws SoftSolException;

  @Override
  public abstract void setPreferences(int userId, String appName, String moduleName,
      String objectName, String preferenceValue) throws SoftSolException;

  @Override
  public abstract Collection getNextActions(String userName, String whereParam, int stepCode,
      String formName, String actionName, String actionParam) throws SoftSolException;

  @Override
  public abstract HashMap getNextActionsWithNoCond(String menuVar, String parentMenuVar, int userCode,
      Integer menuOrder, String itemCategory) throws SoftSolException;

  /**
   * Parameter names differ from the interface's (userName, programId, menuName, roleId); Java
   * matches overrides by position and type, so the second argument carries what the interface
   * calls programId.
   */
  @Override
  public abstract HashMap getAccessForMenu(String userName, int roleId, String programName,
      int objectId) throws SoftSolException;

  @Override
  public abstract HashMap getAccessPerSection(String userName, int roleId, String programName,
      int objectId) throws SoftSolException;

  @Override
  public abstract HashMap getAccessPerSection(String userName, int programId, String sectionName,
      String objectName, String language, int roleId) throws SoftSolException;

  @Override
  public abstract HashMap getAccessPerSection(String userName, int programId, String sectionName,
      String objectName, String language, String condition, int roleId) throws SoftSolException;

  @Override
  public abstract SecurityVO getSimpleAccess(String menuVar, int userCode) throws SoftSolException;

  /**
   * Default for subclasses that do not override it: no web-service access string, whatever the
   * user name.
   */
  @Override
  public String getWebSericeAccess(String userN) throws SoftSolException {
    return null;
  }

  @Override
  public abstract Boolean getDisplayVersionning(String menuVar) throws SoftSolException;

  @Override
  public abstract void deleteObjectPreferences(String appName, String moduleName,
      String objectName) throws SoftSolException;
}
