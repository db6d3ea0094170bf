package evreren.jspfilters.session;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import evreren.util.logging.Log;

/**
 * Invalidates the session and forwards to redirectOnError once the time since the last user
 * activity exceeds the session's max inactive interval. Requests under "/dwr/" never refresh that
 * time, so background calls alone cannot keep a session alive.
 */
public class SoftSolDwrSessionFilter implements Filter {

	private final String LAST_ACTIVITY = "LAST_ACTIVITY";
	private String redirectOnError;
	/**
	 * Held in seconds and compared in milliseconds. It is replaced on each request by the
	 * session's own interval, so the 1800 default only applies until a session is seen.
	 */
	private long timeOut;

	protected static Log log = Log.getInstance();

	private FilterConfig filterConfig = null;

	public void init(FilterConfig config) throws ServletException {
		log.info("Initializing HTTP DWR Session Filter");
		this.filterConfig = config;
		//Get the default value for the redirect page if error
		redirectOnError = "/desktop/login/LockAccess.html";
		//Get the override from the xml, if any
		if (config.getInitParameter("redirectOnError") != null) {
			redirectOnError = config.getInitParameter("redirectOnError");
		}
		//Set the default value for timeout, this will get overwritten in doFilter
		timeOut = 1800;
	} // End of init()

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		// Both request and response must be HTTP types for the activity check to run.
		if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			// Initialize the current time
			Long now = new Date().getTime();
			//Does not create a session if none exists
			HttpSession session = httpRequest.getSession(false);
			// Test for null session
			if (session != null) {
				//Set the time out
				timeOut = session.getMaxInactiveInterval();
				//Get the last time the user really did something
				Long lastActivity = (Long) session.getAttribute(LAST_ACTIVITY);
				// A session with no recorded activity counts as active now, so its first request
				// never trips the check.
				if (lastActivity == null) lastActivity = now; //If it's null, the last activity is now

					// Test for intrusion (none when the session never expires)
					if (timeOut > 0 && now - lastActivity > timeOut * 1000L) {
						// Intrusion detected
						String errMsg = "[SSIDPS] module [SSHttpSessionFilter] class had detected an intrusion. "
								+ "\nThe Following request ["
								+ httpRequest.getRequestURL() + "]";
						log.error(errMsg);

						session.invalidate();
						// Forward to the error page, instead of the chain
						httpRequest.getRequestDispatcher(redirectOnError).forward(httpRequest, httpResponse);
						return;
					} else if (isUserCall(httpRequest)) { //If it isn't an intrusion, then we put the current date in session
						// Set last acces time only when user is calling
						session.setAttribute(LAST_ACTIVITY, now);
					}
				} // End of session not null
				filterChain.doFilter(request, response);
		} else { //Non traquable request/response, log it
			// Non-HTTP pairs are logged and passed through without any session check.
			log
					.warning("Request and or response not of type httpServletRequest or httpServletResponse "
							+ request.getClass().getName());
			filterChain.doFilter(request, response);
		}
	} // End of doFilter()

	public void destroy() {
		log.info("Destroying HTTP DWR Session Filter");
		// Reset all properties
		this.filterConfig = null;
	} // End of destroy()

	private boolean isUserCall(HttpServletRequest request) {
		String uri = request.getRequestURI();
		// getRequestURI includes the context path, so this prefix only matches when the
		// application is deployed at the root context.
		if (uri.startsWith("/dwr/")) { //It's a dwr call, not from the user
			return false;
		} else {
			return true;
		}
	}

} // End of SoftSolDwrSessionFilter
