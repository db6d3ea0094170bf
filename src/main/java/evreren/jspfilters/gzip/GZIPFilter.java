/*
 * Compresses responses with gzip. When the response is an HTTP one, the servlet path does not
 * start with "/fop" and the Accept-Encoding header contains "gzip" in any letter case, the chain
 * runs with a GZIPResponseWrapper in place of the response. Finish is called on that wrapper only
 * after the chain returns. Other requests pass through with the original response.
 */
package evreren.jspfilters.gzip;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import evreren.util.logging.Log;

public class GZIPFilter implements Filter
   {

   static Log     log = Log.getInstance();

   public void init(FilterConfig fc)
   {
   // NA
   }

   public void doFilter(ServletRequest request, ServletResponse response, FilterChain fChain)
      throws IOException, ServletException
   {
      // Check for Servlet response only.
      ServletResponse newResponse = response;
      if (response instanceof HttpServletResponse)
         {
         // create the path of the called servlet
         String servletPath = ((HttpServletRequest) request).getServletPath();

         if (!servletPath.startsWith("/fop"))
            {
            HttpServletRequest req = (HttpServletRequest) request;
            // A null header leaves the response unwrapped, while "GZIP, deflate" lowercases to
            // contain "gzip" and is wrapped.
            String acceptEncoding = req.getHeader("Accept-Encoding");
            
            //Check for gzip.
            if (acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("gzip") > -1)
               newResponse = new GZIPResponseWrapper((HttpServletResponse) response);
            }
         }

      // Invoke the servlet chain with gzipped response.
      fChain.doFilter(request, newResponse);

      // finish the gzipped response.
      if (newResponse instanceof GZIPResponseWrapper)
         ((GZIPResponseWrapper) newResponse).finish();

      return;
   }

   public void destroy()
   {
   //NA
   }

   }
