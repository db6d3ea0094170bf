package com.evreren.common.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An application's action, as an application writes it: the screen /test/item of
 * src/test/webapp (WEB-INF/test-struts-config.xml), the Spring bean of that name
 * (WEB-INF/test-applicationContext.xml) with the properties of /common/base/baseAction.
 */
public class ItemAction extends BaseAction {

	/** The statements the last call of the external hook was given. */
	String[] executedStmts;

	/**
	 * The screen, with the augmented fields of its menu (parameters menuVar and augType).
	 */
	public ActionForward load(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		return findForward(mapping, "success", request.getParameter("menuVar"), request.getParameter("augType"), (BaseForm) form, request);
	}

	public void executeExternalSTMT(String[] stmts) {
		executedStmts = stmts;
	}

	public void setScreenPref(String menuVar, BaseForm baseForm) {
		baseForm.setNotification("preferences of " + menuVar);
	}
}
