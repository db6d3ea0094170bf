/*
 * WSS4J password callback handler for Axis services. For each username token it looks up the
 * user's expected password through the securityBO bean and sets it on the callback for
 * verification. The Spring web application context is found once, through the servlet of the
 * current Axis message. It is then cached in a static field shared by every instance. A callback
 * of any other type ends the whole call with an exception.
 */
package com.evreren.ws.security;

import com.evreren.common.base.BaseSecurityBoInt;
import com.evreren.common.exception.SoftSolException;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServlet;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import evreren.util.logging.Log;

/**
 * Handler used as a callback for a web service AXIS user login. Used for Web-Service security
 * 
 */
public class WSCallbackHandler implements CallbackHandler {

    protected Log log = Log.getInstance();

    /**
     * Because this is static, the first request that reaches handle resolves it, and later
     * requests on any instance reuse it; it stays null until then.
     */
    private static WebApplicationContext appContext = null;

    
    /**
     * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof WSPasswordCallback) {
                WSPasswordCallback pc = (WSPasswordCallback) callbacks[i];
                // Other usages (a plain-text password, which WSS4J leaves to this handler to check)
                // are logged and refused.
                if (pc.getUsage() != WSPasswordCallback.USERNAME_TOKEN) {
                    log
                            .error("Usage for WSPasswordCallback must be action:USERNAME_TOKEN found ["
                                    + pc.getUsage()
                                    + "] see org.apache.ws.security.WSPasswordCallback implementation for more info");
                    throw new UnsupportedCallbackException(pc, "Usage must be USERNAME_TOKEN");
                }

                // Resolved lazily because an Axis message context exists only while a request is
                // being handled; getRequiredWebApplicationContext throws IllegalStateException if
                // no context is registered for the servlet.
                if (appContext == null) {
                    MessageContext msgCtx = MessageContext.getCurrentContext();
                    HttpServlet servlet = (HttpServlet) msgCtx.getProperty(HTTPConstants.MC_HTTP_SERVLET);
                    appContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servlet
                            .getServletContext());
                }
                    
                    
                Object securityObj = appContext.getBean("securityBO");
                if (securityObj == null) {
                    log
                    .error("Cant load \"securityBO\" bean defined in WebApplicationContext. Be sure to have a securityBO bean of type com.evreren.common.base.BaseSecurityBoInt");
                    
                    // Skipping leaves this callback without a password, while later callbacks in
                    // the array are still handled.
                    continue;
                }
                
                BaseSecurityBoInt securityBo = (BaseSecurityBoInt)securityObj;                

                String password = null;

                String userName = pc.getIdentifer();
                try {
                    // 2 is the info log level
                    if(log.isLoggable(2))log.info("Accessing webservices with username ["+userName+"]");
                    password = securityBo.getWebSericeAccess(userName);
                } catch (SoftSolException ex) {
                   // A failed lookup is only logged, so it ends the same way as an unknown user,
                   // with password still null.
                   log.error(ex, "");
                }
                // The callback gets a password only when one was found; otherwise nothing is set
                // on it and the access is only logged.
                if (password != null) {                    
                    pc.setPassword(password);
                }
                else 
                {
                    if(log.isLoggable(2))log.info("Unauthenticated access of webservices with username ["+userName+"]");                    
                }
            } else {
                // Any callback that is not a WSPasswordCallback ends the loop with an exception,
                // even after earlier callbacks were filled in.
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }
}
