/*
 * Returns a redirect target unchanged only when it starts with one of a fixed set of path
 * prefixes, otherwise an empty string.
 */
package evreren.util;

import com.veracode.annotation.RedirectURLCleanser;

import java.util.Arrays;
import java.util.List;

public class URLUtil
{


	@RedirectURLCleanser
	public static String escapeURLRedirect(String url)
	{
		boolean ok = false;
		List<String> whiteList = Arrays.asList(new String [] {"/desktop/","/ref/","/usm/","/qbe/","/wfm/","/tns/","/cds/","/portlet/","/csr/","/ros/","/dwr/"});
		for(String s:whiteList)
		{
			if(url.startsWith(s))
			{
				ok=true;
				break;
			}
		}
		
		if(!ok)
			return "";

		return url;
	}
}
