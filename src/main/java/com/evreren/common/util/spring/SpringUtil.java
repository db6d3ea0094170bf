/*
 * Looks up a Spring bean by name in the web application context reached through the request's
 * session and servlet context, logging and returning null when any step throws.
 */
package com.evreren.common.util.spring;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import evreren.util.logging.Log;

public class SpringUtil {
	private final static Log log = Log.getInstance();

	public static Object getBean(HttpServletRequest request, String springBeanName) {
		Object bean = null;
		try {
			// getSession() creates a session if the request has none.
			WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(request.getSession().getServletContext());
			bean = wac.getBean(springBeanName);
		} catch (Exception ex) {
			log.error(ex, "R&D Components Utility :  Error Occured in SpringUtil API ,Method [getBean]]");
		}
		return bean;
	}
}
