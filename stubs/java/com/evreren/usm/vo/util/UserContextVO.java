/*
 * Stand-in for the user management module's user context, taken from the HTTP session that the
 * sign-in fills. It reads these session attributes:
 *   userLang     the user's language id, a String such as "1" (as BaseAction.getUserLang reads it);
 *   refSuppUser  "true" (or Boolean.TRUE) for a reference-supplier user;
 *   rcsUser      "true" (or Boolean.TRUE) for an RCS user;
 * and uses the session id as the user session id (the server_session_id of the user's row in
 * usmdba.usm_user_log).
 */
package com.evreren.usm.vo.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserContextVO {

	private String userSessionId;
	private int userLang;
	private boolean refSuppUser;
	private boolean rcsUser;

	/**
	 * @return the context of the user signed in on the request's session (created if missing)
	 */
	public static UserContextVO getUserContext(HttpServletRequest request) {
		HttpSession session = request.getSession();
		UserContextVO context = new UserContextVO();
		context.userSessionId = session.getId();
		Object lang = session.getAttribute("userLang");
		context.userLang = lang == null ? 0 : Integer.parseInt(lang.toString().trim());
		context.refSuppUser = "true".equals(String.valueOf(session.getAttribute("refSuppUser")));
		context.rcsUser = "true".equals(String.valueOf(session.getAttribute("rcsUser")));
		return context;
	}

	public boolean isRefSuppUser() {
		return refSuppUser;
	}

	public boolean isRcsUser() {
		return rcsUser;
	}

	public String getUserSessionId() {
		return userSessionId;
	}

	/**
	 * @return the user's language id, 0 when the session has none
	 */
	public int getUserLang() {
		return userLang;
	}
}
