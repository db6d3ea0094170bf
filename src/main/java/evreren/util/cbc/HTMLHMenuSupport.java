/*
 * Builds the HTML for one row of a horizontal, scrollable menu from an iterator of menu beans
 * whose properties are read by name through a shared nested-property helper. printTopHMenu reads
 * each bean's fields and translates its label with translate. It then adds one anchor cell per
 * entry, and entries flagged dblMenu are stacked two-high inside a nested table. The cells are
 * wrapped in a background div and a menu div whose ids carry the request's trIdx, followed by left
 * and right scroll arrows that call JavaScript handlers on the object named menuId + "_var".
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.tns.bo.util.DictionaryMgrBO;

import java.util.Iterator;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.HtmlUtils;

import evreren.util.logging.Log;

/**
 * Class that generates Horizontal Menu HTML
 * 
 */
public class HTMLHMenuSupport {

    protected static Log log = Log.getInstance();
    private static PropertyUtilsInterface pUtil = new NestedPropertyUtils();

    /**
     * Looks the tab text up by menuVar rather than by text. The given text is kept when there is
     * no dictionary or menuVar, when the lookup throws, or when it yields null, an empty string or
     * the menuVar itself.
     */
    private static String translate(DictionaryMgrBO dict, String text, String menuVar) {
	String tns = null;
	if ((dict != null) && (menuVar != null)) {
	    try {
		tns = dict.translateTab(menuVar);
	    } catch (Exception ex) {
		log.error(ex, "");
		tns = text;
	    }
	}

	return ((tns == null) || tns.equals("") || tns.equals(menuVar) ? text : tns);
    }

    public static String printTopHMenu(Iterator it, String menuId, String divWidth, DictionaryMgrBO dict,
	    ServletRequest request) {

	HttpServletRequest req = (HttpServletRequest) request;
	if (log.isLoggable(5))
	    log.entering(new Object[] { it, dict });
	StringBuffer sb = new StringBuffer(512);
	String menuVar = request.getParameter("menuVar");
	String label, level = null, targetId = null, link = null, chldNb = null;
	boolean haveDbl = false, sameLevel = false;
	String hgt = "21px";

	StringBuffer menus = new StringBuffer();
	// trIdx is parsed outside the per-entry try, so a missing or non-numeric parameter throws
	// NumberFormatException out of the method. Its value ends up in the div and table ids and in
	// each anchor's oLev attribute.
	int trIdx = Integer.parseInt(request.getParameter("trIdx"));
	Boolean checked, disabled;
	boolean dblMenu;
	int menuNb = 0;
	if (!it.hasNext()) {
	    return "";
	}
	while (it.hasNext()) {
	    Object beanVO = it.next();
	    try {
		// Entries without a menuVar are skipped and not counted in menuNb. An exception while
		// reading or unboxing a property, such as a null dblMenu, is caught below and logged, and
		// the loop moves on to the next bean.
		menuVar = (String) pUtil.getProperty(beanVO, "menuVar");
		if (menuVar == null)
		    continue;
		label = (String) pUtil.getProperty(beanVO, "label");
		label = translate(dict, label, menuVar);
		level = (String) pUtil.getProperty(beanVO, "level");
		targetId = (String) pUtil.getProperty(beanVO, "targetId");
		if (targetId != null) {
		    targetId = " targetId='" + HtmlUtils.htmlEscape(targetId) + "' ";
		} else {
		    targetId = "";
		}
		link = (String) pUtil.getProperty(beanVO, "link");
		if (link != null) {
		    link = " url='" + HtmlUtils.htmlEscape(link) + "' ";
		} else {
		    link = "";
		}
		checked = (Boolean) pUtil.getProperty(beanVO, "checked");
		disabled = (Boolean) pUtil.getProperty(beanVO, "disabled");
		chldNb = (String) pUtil.getProperty(beanVO, "childsNbre");
		if (chldNb == null) {
		    chldNb = "&nbsp;";
		}
		dblMenu = (Boolean) pUtil.getProperty(beanVO, "dblMenu");
		menuNb++;

		// sameLevel tracks whether a nested two-row table is open: the first dblMenu entry opens
		// it, a following dblMenu entry starts its second row, and the first ordinary entry closes
		// it. For example, flags false,true,true,false give one plain cell, one stacked pair, then
		// another plain cell.
		if (dblMenu && sameLevel) {
		    menus.append("</TR><TR style='height:" + HtmlUtils.htmlEscape(hgt) + ";'>");
		} else if (dblMenu && !sameLevel) {
		    haveDbl = true;
		    sameLevel = true;
		    menus.append("<TD><TABLE border='0' cellpadding='0' cellspacing='0' height='50px'><TR style='height:"
			    + HtmlUtils.htmlEscape(hgt) + ";'>");
		} else if (!dblMenu && sameLevel) {
		    sameLevel = false;
		    menus.append("</TR></TABLE></TD>");
		}
		menus.append("<TD>");
		menus.append("<td style='font-size: 10px; padding-right: 10px;'></td>");

		menus.append("<td id='img_" + HtmlUtils.htmlEscape(menuVar) + "'>"
			+ (checked ? "<img src='/common/components/menu/images/check.gif'></img>&nbsp;" : "&nbsp;")
			+ "</td>");
		menus.append("<td align='right'><a id='a_" + HtmlUtils.htmlEscape(menuVar) + "' " + link + " "
			+ targetId + " href='#' oLev='" + trIdx + "' " + "onClick='"
			+ HtmlUtils.htmlEscape(menuId) + "_var.menuClick(\"" + HtmlUtils.htmlEscape(menuVar) + "\");' " + "class='aClass"
			+ (disabled ? "Disable" : "") + "' onMouseOver='" + HtmlUtils.htmlEscape(menuId) + "_var.mover(this);' onMouseOut='"
			+ HtmlUtils.htmlEscape(menuId) + "_var.mout(this);'>" + HtmlUtils.htmlEscape(label) + "<span class='childNbrTD'>" + chldNb
			+ "</span></a></td>");
		menus.append("<td>" + "</td>");

	    } catch (Exception e) {
		log.error(e, "Error in printTopHMenu: [" + HTMLHMenuSupport.class.getSimpleName() + ".java]");
	    }
	}

	// haveDbl raises the outer row to 50px to fit stacked entries. parentmenu reads the request's
	// menuVar again because the local menuVar was overwritten by each bean.
	sb.append("<TABLE cellspacing='0' cellpadding='0' border='0'><TR height='" + (haveDbl ? "50px" : HtmlUtils.htmlEscape(hgt)) + "'><TD width='1px'></TD>"
		+ "<TD valign='top'><DIV id='divBg_" + trIdx + "' class='divBg_class'>")
		.append("<DIV id='divMenu_"
			+ trIdx
			+ "' class='divMenu_class'><TABLE id='tblMenus_" + trIdx + "' cellspacing='0' cellpadding='0'" + " border='0' parentmenu='" + HtmlUtils.htmlEscape(request.getParameter("menuVar"))
			+ "'><TR height='20px'>").append(menus);
	// Closes a nested table left open when the last entry was a dblMenu one.
	if (sameLevel) {
	    sb.append("</TR></TABLE></TD>");
	}
	sb.append("</TR></TABLE></DIV>")
		.append("<div id='divArrowLeft_" + trIdx + "' class='divArrowLeft_class'>"
			+ "<a href='javascript://' onMouseDown='" + HtmlUtils.htmlEscape(menuId) + "_var.scrollDown(this, true)' "
			+ "onMouseUp='" + HtmlUtils.htmlEscape(menuId) + "_var.scrollUp(this)'>" + "<img src='/common/components/menu/images/scrollLeft.gif' border='0'></img></a></div>")
		.append("<div id='divArrowRight_" + trIdx + "' class='divArrowRight_class'>" + "<a href='javascript://' "
			+ "onMouseDown='" + HtmlUtils.htmlEscape(menuId) + "_var.scrollDown(this, false)' "
			+ "onMouseUp='" + HtmlUtils.htmlEscape(menuId) + "_var.scrollUp(this)'>"
			+ "<img src='/common/components/menu/images/scrollRight.gif'  border='0'></img></a></div>")
		.append("</DIV></TD></TR></TABLE>");

	if (log.isLoggable(5))
	    log.exiting(sb);
	// The markup is built even when every bean was skipped, but an empty string is returned in
	// that case.
	if (menuNb == 0) {
	    return "";
	}
	return sb.toString();
    }
}
