/*
 * Generates the HTML for a web menu: printTopWebMenu writes the horizontal bar of top-level
 * entries, and printSubWebMenu writes the drop-down table for one parent. Both read the same bean
 * properties by name, translate the label through the dictionary, and wire their handlers to a
 * client-side object named webMenuId plus "_var". Each top entry carries an empty hidden div named
 * after its menuVar with a _div suffix, and submenu anchors name that div in their parentId
 * attribute.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.beantransform.TransformerException;
import com.evreren.tns.bo.util.DictionaryMgrBO;

import java.util.Iterator;

import org.springframework.web.util.HtmlUtils;

import evreren.util.logging.Log;

public class HTMLWebMenuSupport {
	protected static Log log = Log.getInstance();

	private static PropertyUtilsInterface pUtil = new NestedPropertyUtils();

	/**
	 * Looks up menuVar in the dictionary; a missing dictionary or menuVar, a failed lookup, or a
	 * null, empty or unchanged result all yield the label as given.
	 */
	private static String translate(DictionaryMgrBO dict, String text, String menuVar) {
		String tns = null;
		if (dict != null && menuVar != null) {
			try {
				tns = dict.translateTab(menuVar);
			} catch (Exception ex) {
				log.error(ex, "");
				tns = text;
			}
		}
		return (tns != null && !tns.equals("") && !tns.equals(menuVar)) ? tns : text;
	}

	// For Html WEB MENU
	public static String printTopWebMenu(Iterator it, String webMenuId, DictionaryMgrBO dict) {
		if (log.isLoggable(5)) {
			log.entering(new Object[] { it, dict });
		}
		StringBuffer sb = new StringBuffer(512);
		String targetId = null;
		String link = null;
		sb.append("<table cellpadding='0' cellspacing='0' border='0' class='tblHeads'><tr>");
		String clkEv = "";
		String overEv = "";
		while (it.hasNext())

		{
			// Reset on each pass because overEv is built with +=, which would otherwise collect
			// the handlers of every earlier entry.
			clkEv = "";
			overEv = "";
			Object beanVO = it.next();
			// All properties are read before anything is appended, so a TransformerException drops
			// the whole entry rather than leaving half a cell; other exceptions, such as a failed
			// cast, are not caught here.
			try {
				String menuVar = (String) pUtil.getProperty(beanVO, "menuVar");
				String label = (String) pUtil.getProperty(beanVO, "label");
				label = translate(dict, label, menuVar);
				Boolean isTopMenu = (Boolean) pUtil.getProperty(beanVO, "topMenu");
				targetId = (String) pUtil.getProperty(beanVO, "targetId");
				link = (String) pUtil.getProperty(beanVO, "link");
				Boolean hasChildMenus = (Boolean) pUtil.getProperty(beanVO, "hasChildMenus");

				// Clicking the header calls loadMenu, while hovering over the wrapping table calls
				// showMenu and hideMenu.
				clkEv = " onclick='javascript:" + HtmlUtils.htmlEscape(webMenuId) + "_var.loadMenu(this, event)' ";
				overEv += " onmouseover='" + HtmlUtils.htmlEscape(webMenuId) + "_var.showMenu(event, this)' onmouseout='" + HtmlUtils.htmlEscape(webMenuId)
						+ "_var.hideMenu(event, this)' ";

				sb.append("\t<td class='menuTd'>");
				sb.append("\t\t<table cellpadding='0' cellspacing='0' border='0' menuId='" + HtmlUtils.htmlEscape(menuVar) + "' " + overEv + " haschildmenus='"
						+ hasChildMenus + "' >");
				sb.append("\t\t\t<tr><td id='" + HtmlUtils.htmlEscape(menuVar) + "' menuId='" + HtmlUtils.htmlEscape(menuVar) + "' class='menuHeads' isTopMenu='"
						+ isTopMenu + "' targetid='" + HtmlUtils.htmlEscape(targetId) + "' link='" + HtmlUtils.htmlEscape(link) + "' " + clkEv + " >" + HtmlUtils.htmlEscape(label)
						+ "</td><td>&nbsp;</td></tr>");
				sb.append("\t\t\t<tr>");
				sb.append("\t\t\t\t<td colspan='2'>");
				// Empty, hidden and absolutely positioned container for this entry's submenu.
				sb.append("\t\t\t\t\t<div id='" + HtmlUtils.htmlEscape(menuVar)
						+ "_div' class='menuDiv' style='position: absolute; z-index: 999999; display:none;'>");
				sb.append("\t\t\t\t\t</div>");
				sb.append("\t\t\t\t</td>");
				sb.append("\t\t\t</tr>");
				sb.append("\t\t</table>");
				sb.append("\t</td>");

			} catch (TransformerException ex) {
				ex.printStackTrace();
				log.error(ex, "Error in function:generateWebMenuHTML class: HTMLWebMenuSupport");
			}
		}
		sb.append("</tr></table>");
		if (log.isLoggable(5)) {
			log.exiting(sb);
		}

		return sb.toString();
	}

	// For Html WEB MENU
	public static String printSubWebMenu(Iterator it, String webMenuId, String parentMenuId, DictionaryMgrBO dict) {
		if (log.isLoggable(5)) {
			log.entering(new Object[] { it, dict });
		}
		StringBuffer sb = new StringBuffer(512);
		String targetId = null;
		String link = null;

		// The outer table's id is the parent id plus _tbl, and moving the mouse out of it triggers
		// hideMenu.
		sb.append("<table cellpadding='3' cellspacing='0' border='0' class='menuTd' bgcolor='white' menuId='" + HtmlUtils.htmlEscape(parentMenuId) + "' id='"
				+ HtmlUtils.htmlEscape(parentMenuId) + "_tbl' onmouseout='" + HtmlUtils.htmlEscape(webMenuId) + "_var.hideMenu(event, this)'>");

		while (it.hasNext()) {
			Object beanVO = it.next();
			try {
				String menuVar = (String) pUtil.getProperty(beanVO, "menuVar");
				String label = (String) pUtil.getProperty(beanVO, "label");
				label = translate(dict, label, menuVar);
				Boolean isTopMenu = (Boolean) pUtil.getProperty(beanVO, "topMenu");
				targetId = (String) pUtil.getProperty(beanVO, "targetId");
				link = (String) pUtil.getProperty(beanVO, "link");

				sb.append("\t<tr id=" + HtmlUtils.htmlEscape(menuVar) + "_TR>");
				sb.append("\t  <td nowrap id='submenu_" + HtmlUtils.htmlEscape(menuVar) + "' menuId='" + HtmlUtils.htmlEscape(menuVar)
						+ "' onmouseover='" + HtmlUtils.htmlEscape(webMenuId) + "_var.mouseOverStyle(this)' onmouseout='"
						+ HtmlUtils.htmlEscape(webMenuId) + "_var.mouseOutStyle(this)'>");

				// parentId names the container that printTopWebMenu writes as the parent's menuVar
				// plus _div.
				sb.append("\t\t<a id=" + HtmlUtils.htmlEscape(menuVar) + "_a parentId='" + HtmlUtils.htmlEscape(parentMenuId) + "_div' menuId='"
						+ HtmlUtils.htmlEscape(menuVar) + "' targetid='" + HtmlUtils.htmlEscape(targetId) + "' link='" + HtmlUtils.htmlEscape(link)
						+ "' href='#' onclick='javascript:" + HtmlUtils.htmlEscape(webMenuId) + "_var.loadMenu(this, event)'>" + HtmlUtils.htmlEscape(label)
						+ "</a>");
				sb.append("\t  </td>");
				sb.append("\t</tr>");
			} catch (TransformerException ex) {
				ex.printStackTrace();
				log.error(ex, "Error in function:generateSubWebMenuHTML class: HTMLWebMenuSupport");
			}
		}
		sb.append("</table>");
		if (log.isLoggable(5)) {
			log.exiting(sb);
		}

		return sb.toString();
	}
}
