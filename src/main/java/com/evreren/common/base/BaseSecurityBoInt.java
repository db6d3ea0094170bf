/*
 * Contract for a security and preference service: user names, menu and section access maps, next
 * actions, grid level, and per-user and default preferences addressed by application, module and
 * object names. Most lookups return raw HashMaps or Collections whose keys are set by the
 * implementation, and every operation declares SoftSolException. Overloads of getSecurityMap and
 * getAccessPerSection add filters, such as a role-object flag, a language or a condition, to the
 * same base arguments. BaseSecurityBO implements it partly and leaves the rest abstract.
 */
package com.evreren.common.base;

import com.evreren.common.exception.SoftSolException;
import com.evreren.common.vo.SecurityVO;

import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface BaseSecurityBoInt {

  public String getUserFullName(String userName) throws SoftSolException;

  public String getUserFullName(String userName, String isRefSupplier) throws SoftSolException;

  public boolean isMenuManaged(String sectionName) throws SoftSolException;

  /**
   * The request is passed through, so these two preference reads need an HttpServletRequest at
   * hand.
   */
  public String getDefaultPreferences(String userName, HttpServletRequest req)
      throws SoftSolException;

  public String getPreferences(int userId, String userName, String objectName,
      String preferenceName, HttpServletRequest req) throws SoftSolException;

  public HashMap getSecurityMap(String userName, int domainId, String sectionName, int roleId)
      throws SoftSolException;

  public HashMap getSecurityMap(String userName, int domainId, String sectionName, int roleId,
      boolean isRoleObject) throws SoftSolException;

  public HashMap getSecurityAugmentationMap(String menuVar, int userCode) throws SoftSolException;

  public boolean isCMSAugType(String menuVar, int userCode) throws SoftSolException;

  public void setPreferences(int userId, String appName, String moduleName,
      String objectName, String preferenceValue) throws SoftSolException;

  public Collection getNextActions(String userName, String menuName, int objectId, String section,
      String screenName, String objectName) throws SoftSolException;

  public HashMap getNextActionsWithNoCond(String menuVar, String parentMenuVar, int userCode,
      Integer menuOrder, String itemCategory) throws SoftSolException;

  public HashMap getAccessForMenu(String userName, int programId, String menuName, int roleId)
      throws SoftSolException;

  public HashMap getAccessPerSection(String userName, int programId, String sectionName, int roleId)
      throws SoftSolException;

  public HashMap getAccessPerSection(String userName, int programId, String sectionName,
      String objectName, String language, int roleId) throws SoftSolException;

  public HashMap getAccessPerSection(String userName, int programId, String sectionName,
      String objectName, String language, String condition, int roleId) throws SoftSolException;

  public SecurityVO getSimpleAccess(String menuVar, int userCode) throws SoftSolException;

  public String getWebSericeAccess(String userN) throws SoftSolException;

  public Boolean getDisplayVersionning(String menuVar) throws SoftSolException;

  public String getGridLevel(String role) throws SoftSolException;

  public void setDefaultPreferences(String menuVar, String appName, String objectName, String preferenceValue,
      String moduleName) throws SoftSolException;

  /**
   * Both default-preference transfer methods also declare plain Exception, so callers need a
   * broader catch than SoftSolException.
   */
  public String exportDefaultPref() throws SoftSolException, Exception;

  public void importDefaultPref(String xml) throws SoftSolException, Exception;

  /**
   * This overload and the next also declare plain Exception, unlike the other getSecurityMap
   * forms; fecha is passed as a String.
   */
  public HashMap getSecurityMap(String userName, int applicationId, String componentName,
      int fileId, String fecha) throws SoftSolException, Exception;

  public HashMap getSecurityMap(String userName, int domainId, String sectionName, int roleId,
      boolean isRoleObject, String language) throws SoftSolException, Exception;

  /**
   * Takes a Collection of roles instead of a single roleId.
   */
  public HashMap getSecurityMapByRoleProgram(String userName, int programId, String language,
      int orderRoleProgId, Collection roles) throws SoftSolException;

  public void deleteObjectPreferences(String appName, String moduleName, String objectName)
      throws SoftSolException;

}
