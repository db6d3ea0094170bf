package evreren.jspfilters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter sets a Cache-Control max-age header on the response of
 * non-secure requests so that static content can be cached by the browser.
 */

public class SoftSolStaticFilter implements Filter {

	/**
	 * Must be set by init or setFilterConfig before doFilter, which reads an init parameter from
	 * it on every request.
	 */
	private FilterConfig filterConfig = null;

	/***************************************************************************
	 * Implements the Interface/Class destroy
	 **************************************************************************/
	public void destroy() {

	}

	/***************************************************************************
	 * Implements the Interface/Class doFilter
	 **************************************************************************/
	public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterchain) throws IOException, ServletException {
		// push le header http sur un max-age de 60 jours
		

		String maxAge = filterConfig.getInitParameter("max-age");
		// A missing or empty "max-age" parameter falls back to 5184000 seconds, which is 60 days
		// of 86400 seconds. Any other value goes into the header exactly as configured.
		maxAge = (maxAge == null || "".equals(maxAge))?"5184000":maxAge;
		// Only non-secure requests get the caching header. Secure responses keep whatever the
		// chain sets.
		if (!servletrequest.isSecure())
		{		
			HttpServletResponse httpservletresponse = (HttpServletResponse) servletresponse;
			// With must-revalidate, the browser must recheck with the server once max-age has
			// elapsed.
			httpservletresponse.setHeader("Cache-Control", "max-age=" + maxAge + ", must-revalidate");
		}
		// The header is set before the chain, while the response can still take headers.
		filterchain.doFilter(servletrequest, servletresponse);
	}

	/**
	 * @return Returns the filterConfig.
	 */
	public FilterConfig getFilterConfig() {
		return this.filterConfig;
	}

	/***************************************************************************
	 * Implements the Interface/Class init
	 **************************************************************************/
	public void init(FilterConfig filterconfig) {
		this.filterConfig = filterconfig;
	}

	/***************************************************************************
	 * Implements the Interface/Class setFilterConfig
	 **************************************************************************/
	public void setFilterConfig(FilterConfig filterconfig) {
		this.filterConfig = filterconfig;
	}

}
