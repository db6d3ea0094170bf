package evreren.jspfilters;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter makes sure the response object of a non-secure request is not
 * cached by the web browser.
 */

public class SoftSolJSPFilter implements Filter {

	private FilterConfig filterConfig = null;

	/*
	 * @see Filter#doFilter(ServletRequest,ServletResponse,FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// Secure requests pass through untouched. Only non-secure requests get the no-cache
		// headers.
		if (!request.isSecure()) {
			HttpServletResponse hResponse = (HttpServletResponse) response;
			hResponse.setHeader("Cache-Control", "no-cache, no-store");
		    // Last-Modified is stamped with the current time, so every response looks freshly
		    // changed.
		    hResponse.setDateHeader("Last-Modified", (new Date()).getTime());
		    hResponse.setHeader("Pragma", "no-cache");
		    // Expires of -1 is a moment before the epoch, so the response counts as already
		    // expired.
		    hResponse.setDateHeader ("Expires", -1);
		}
		// The headers are set before the chain runs, while the response is not yet committed.
		chain.doFilter(request, response);
	}

	/*
	 * @see Filter#destroy()
	 */
	public void destroy() {
	}

	/*
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/**
	 * @param fConf The filterConfig to set.
	 */
	public void setFilterConfig(FilterConfig fConf) {
		this.filterConfig = fConf;
	}
	
	/**
	 * @return Returns the filterConfig.
	 */
	public FilterConfig getFilterConfig() {
		return this.filterConfig;
	}
	
}
