package com.evreren.common.cbc.form;

import com.evreren.common.beantransform.NestedPropertyUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import evreren.util.StringUtil;

/**
 * Builds the rows of a drop-down grid as HTML table rows and writes them straight to the response,
 * optionally caching the markup per filter, skip count, properties and columns.
 */
public class DropDownListParser {

	private static NestedPropertyUtils nestedBeanUtil	= new NestedPropertyUtils();

	private static Map lstCache = new ConcurrentHashMap();

	public static void printDropDownList(ServletRequest request, ServletResponse response, Collection lst, String idProperty, String property, boolean isOneShot, String filter, int nbRecToSkip, String columns) throws Exception{
		String result = "";
		String id = null;
		String value = null;
		Object bean = null;
		Object propValue = null;
		String[] cols = null;
		if(columns!=null){
			cols = columns.split(",");
		}
		String colTds = "";
		String colValue = null;

		if(filter != null){
			// The cache key joins filter, skip count, properties and columns, e.g. filter "ab" with
			// nbRecToSkip 20, idProperty "code", property "name" and no columns gives
			// "ab_20_code_name_null". On a hit, lst is not walked at all.
			result = (String)lstCache.get(filter + "_" + nbRecToSkip + "_" + idProperty + "_" + property + "_" + columns);
		}

		if(lst != null){
			// An empty cached string counts as a miss, so a list that rendered no rows is rebuilt
			// on every call.
			if("".equals(result) || result == null){
				result = "";
				Iterator itr = lst.iterator();
				while(itr.hasNext()){
					bean = itr.next();
					if(bean == null) continue;
					if(idProperty != null){
						propValue = nestedBeanUtil.getProperty(bean, idProperty);
						id = propValue == null? null : propValue.toString();
					}
					propValue = nestedBeanUtil.getProperty(bean, property);
					value = propValue == null? null : propValue.toString();

					if(cols != null){
						colTds = "";
						for(int i = 0; i < cols.length; i++){
							propValue = nestedBeanUtil.getProperty(bean, cols[i]);
							// A null column value becomes &nbsp; so the cell is still drawn with
							// its border and padding.
							colValue = propValue == null? "&nbsp;": propValue.toString();
							colTds += "<td isForDropDown='true' style='border:none; border-left: 1px solid black; padding-left: 10px; padding-right: 10px;' nowrap=true>" + StringUtil.toUnicode(colValue) + "</td>";
						}
					}

					result += "\n<tr isForDropDown='true' style='cursor:pointer; border:0px none white;' onmouseover='dropDownMouseEvent(this , event)' ";
					result += "onmouseout='dropDownMouseEvent(this , event)' ";
					// propId is written only when an id property was asked for and resolved. It is
					// escaped because it sits inside a single-quoted attribute.
					if(id != null && idProperty != null)
						result += "propId='" + escapeHtml(id) + "' ";
					result += "onclick='mgtDropDownLst(this , event)' class='dropDownListGridRow'>";
					result += "<td isForDropDown='true' style='border:0px none white; padding-left: 10px; padding-right: 10px;' nowrap=true>" + StringUtil.toUnicode(value) + "</td>";
					result += colTds;
					result += "</tr>";
				}
				if(filter != null){
					lstCache.put(filter + "_" + nbRecToSkip + "_" + idProperty + "_" + property + "_" + columns, result);
				}
			}
		}

		// The stream is closed after writing, so nothing else can be added to this response
		// afterwards.
		response.getOutputStream().print(result);
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	/**
	 * Escapes the five characters significant in HTML text and quoted attributes. A null input is
	 * returned as null.
	 */
	private static String escapeHtml(String s){
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
