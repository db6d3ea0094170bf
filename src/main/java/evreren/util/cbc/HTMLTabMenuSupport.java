/*
 * Renders tabbed menus as HTML table markup strings from an iterator of beans whose named
 * properties are read one by one. printTopTabMenu builds the top tab strip plus a second row of
 * hidden, empty container divs, one per tab, so the script object named after tabMenuId can fill
 * them later. printSubTabMenuXHTML builds one row of sub-tabs for a parent menu, followed by a
 * visible container div for the next level. Both translate each label through the dictionary and
 * chain each tab to the one before it with a previousMenu attribute.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.beantransform.TransformerException;
import com.evreren.tns.bo.util.DictionaryMgrBO;

import java.util.Iterator;

import org.springframework.web.util.HtmlUtils;

import evreren.common.TabMenuData;
import evreren.util.logging.Log;

public class HTMLTabMenuSupport {

	protected static Log log = Log.getInstance();
        
	/**
	 * Reads bean properties by name, such as "menuVar" or "hasChild". A missing or failing
	 * property raises TransformerException, which both loops catch per item.
	 */
	private static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
        
	/**
	 * Returns the dictionary translation for the key menuVar, or falls back to the given text. The
	 * fallback applies when the dictionary or key is null, when the lookup throws, or when the
	 * result is empty or equals the key itself. Example: key "M1" translating to "M1" keeps the
	 * original label.
	 */
	private static String translate(DictionaryMgrBO dict, String text, String menuVar)
	{
		String tns = null;
		if (dict != null && menuVar != null)
		{
			try
			{
				tns = dict.translateTab(menuVar);
			}
			catch (Exception ex)
			{
				log.error(ex, "");
				tns = text;
			}
		}

		if (tns == null || tns.equals("") || tns.equals(menuVar))
			tns = text;
		return tns;
	}
    
        /**
         * Converts a numeric width into a pixel width 20 less, so "300" becomes "280px". Null
         * yields "100%". A non-numeric string throws NumberFormatException out of the caller.
         */
        private static String getDivWidth(String divWidth)
        {
                if (divWidth == null)
                        divWidth = "100%";
                else
                {
                        int width = new Integer(divWidth).intValue();
                        divWidth = (width-20) + "px";
                }
                return divWidth;
        }
    
        /**
         * Builds the first-level tab bar. Each bean adds a header cell to sb and, in the same
         * order, a container cell to sbSnd. The two buffers are then joined as two stacked tables,
         * so header i sits above the div whose id is its menuVar plus "_div".
         */
        public static String printTopTabMenu(Iterator it, String tabMenuId, String divWidth, DictionaryMgrBO dict)
	{
		if (log.isLoggable(5))
			log.entering(new Object[] {it, dict});

		StringBuffer sb = new StringBuffer(512);
		// Collects the second-row container cells separately, because that row can only be
		// appended after the header row is closed.
		StringBuffer sbSnd = new StringBuffer(512);
                String targetId = null, link = null;
                String chldNb = null;
                
                // Resolved once before the loop, so every container div gets the same width.
                divWidth = getDivWidth(divWidth);

                // One-based tab position emitted as tdIndex. It is incremented before the try, so
                // a bean whose properties fail still consumes an index.
                int cnt = 0;
                
                sb.append("<table cellpadding='0' cellspacing='0' border='0' class='tblHeadsTab' width='100%' >")
                  .append("<tr>")
                  .append("<td>");
                  
                sb.append("<table id='").append(HtmlUtils.htmlEscape(tabMenuId)).append("_zTdTbl' cellpadding='0' cellspacing='0' border='0'>").append("<tr>");
                
                String clkEv = "";
                String addAtt = "";
                
                // Holds the menuVar of the last successfully rendered tab. It stays null for the
                // first tab, which therefore gets no previousMenu attribute.
                String previousMenu = null;

                while(it.hasNext())
		{
                        // Reset on every iteration, so the targetid and link attributes appended
                        // below never carry over from an earlier tab that had a link.
                        clkEv = " onclick='javascript:" + HtmlUtils.htmlEscape(tabMenuId)+"_var.loadMenu(this, event);' ";
                        
			Object beanVO = it.next();
                        cnt ++;
                        TabMenuData tabMenuData = (TabMenuData)beanVO;
                                                
			try
			{
				String menuVar	= (String) pUtil.getProperty(beanVO, "menuVar");

				String label	= (String) pUtil.getProperty(beanVO, "label");
				label		= translate(dict, label, menuVar);
				
                                String level	= (String) pUtil.getProperty(beanVO, "level");
				targetId	= (String) pUtil.getProperty(beanVO, "targetId");
				link	= (String) pUtil.getProperty(beanVO, "link");
				Boolean hasChild = (Boolean) pUtil.getProperty(beanVO, "hasChild");
                                Boolean checked = (Boolean) pUtil.getProperty(beanVO, "checked");
                                // A null child count is replaced by a non-breaking space, so the
                                // indicator cell still renders with content.
                                chldNb = (String) pUtil.getProperty(beanVO, "childsNbre");
                                if (chldNb == null)
                                        chldNb = "&nbsp;";
                                
                                // The link and target attributes are added only for a non-null,
                                // non-empty link. Otherwise the cell only calls loadMenu.
                                if ((link != null) && !"".equals(link)) {
                                        clkEv += " targetid='"+HtmlUtils.htmlEscape(targetId)+"' link='"+HtmlUtils.htmlEscape(link)+"' href='#' ";
                                }
                                
                                // it.hasNext() is checked after next(), so it is false only for
                                // the final bean. Example: with three beans the third gets
                                // tdIndex='3' isLastMenu='true'.
                                addAtt = "tdIndex='" + cnt + "' isLastMenu='" + (!it.hasNext()?"true":"false") + "' ";

				sb.append("\t<td>"); // Container TD
				sb.append("\t<table "+addAtt+" class='titleTblTab' border='0' cellpadding='0' cellspacing='0' menuId='"+HtmlUtils.htmlEscape(menuVar)+"' hasChilds='" + hasChild + "' level='" + HtmlUtils.htmlEscape(level) + "' onclick='" + HtmlUtils.htmlEscape(tabMenuId)+"_var.showMenu(event, this);' onmouseover='" + HtmlUtils.htmlEscape(tabMenuId)+"_var.mouseOverStyle(this, event);' onmouseout='" + HtmlUtils.htmlEscape(tabMenuId)+"_var.mouseOutStyle(this, event);'>");
				sb.append("\t<tr>");
					sb.append("\t<td align='right' style='padding: 0px; margin: 0px; background-repeat: repeat;' > <img id='"+HtmlUtils.htmlEscape(menuVar)+"_LIMG' src='/common/components/menu/images/simpleCenter.gif'></img></td>");
					sb.append("\t<td class='menuHeadsTab' id='"+HtmlUtils.htmlEscape(menuVar)+"_parentTD' style='padding: 0px; margin: 0px;' align='center'>"
                                        +"<table align='center' border='0' width='100%' height='100%' cellpadding='0' cellspacing='0' style='padding: 0px; margin: 0px;'>"
                                        +"<tr align='center' style='padding: 0px; margin: 0px;'>"
                                        
                                                +"<td valign='bottom' class='menuChildsTD' id='"+HtmlUtils.htmlEscape(menuVar)+"_childInd'>"+chldNb+"</td>"
                                        
                                                +"<td valign='middle' align='center' "+addAtt+" id='"+HtmlUtils.htmlEscape(menuVar)+"' class='menuHeadsTab' " + (previousMenu==null?"":"previousMenu='"+HtmlUtils.htmlEscape(previousMenu)+"'") + " isTopMenu='true' "+clkEv+">" 
                                                +HtmlUtils.htmlEscape(label)
                                                +"</td>"
                                                +"<td valign='bottom' width='5px'><img id='"+HtmlUtils.htmlEscape(menuVar)+"_checkIMG' style='display: "+(checked.booleanValue()?"":"none")+";' src='/common/components/menu/images/check.gif'></img></td>"
                                                +"</tr>"
                                        +"</table>"
                                        +"</td>");
					// The last tab uses a different right-edge image, again decided by whether the
					// iterator has more beans.
					sb.append("\t<td align='left' style='padding: 0px; margin: 0px;'><img id='"+HtmlUtils.htmlEscape(menuVar)+"_RIMG' src='/common/components/menu/images/"+ (it.hasNext()?"simpleRight.gif":"simpleLastRight.gif") +"' width='100%' height='100%'></img></td>");
				sb.append("\t</tr>");
				sb.append("\t</table>");
				sb.append("\t</td>"); // Container TD


				sbSnd.append("<td class='menuTdTab' id='"+HtmlUtils.htmlEscape(menuVar)+"_TD' colspan='1'>");
				// The container starts hidden (display:none) and empty. Its id pairs it with the
				// header cell that has the same menuVar.
				sbSnd.append("<div menuId='"+HtmlUtils.htmlEscape(menuVar)+"' id='"+HtmlUtils.htmlEscape(menuVar)+"_div' class='menuDivTab' style='width: "+HtmlUtils.htmlEscape(divWidth)+"; z-index: 999999; display:none; overflow-x: auto;\u001c'></div>");
				sbSnd.append("</td>");

                                // Updated only after the whole tab is written, so a bean that
                                // threw is skipped in the previousMenu chain.
                                previousMenu = menuVar;
			}
	    		catch (TransformerException ex)
			{
                                ex.printStackTrace();
			        log.error(ex, "Error in function:generateTabMenuHTML class: HTMLTabMenuSupport");
    			}

		}
		
                // Closes the header row. The remaining appends wrap sbSnd in the second outer row,
                // under the id tabMenuId plus "_zDivTbl".
                sb.append("</tr></table>");
                
                sb.append("</td></tr>")
                  .append("<tr><td>");
                  
	
                sb.append("<table cellpadding='0' cellspacing='0' border='0' class='tblSubHeadsTab' id='" + HtmlUtils.htmlEscape(tabMenuId) + "_zDivTbl' width='100%'>");
                sb.append("<tr>");
                sb.append(sbSnd);
                sb.append("</tr></table>");
                
                sb.append("</td></tr></table>");

		if (log.isLoggable(5))
			log.exiting(sb);
			
		return sb.toString();
	}
	
        /**
         * Builds one row of sub-tabs under parent prntMenuVar. Each cell carries parentMenu and
         * parentId attributes pointing back to the parent's "_div" container. Clicking a cell
         * calls loadMenu, showSubMenu and mouseClickStyle in that order on the script object.
         */
        public static String printSubTabMenuXHTML(Iterator it, String tabMenuId, String prntMenuVar, DictionaryMgrBO dict)
	{
		if (log.isLoggable(5))
			log.entering(new Object[] {it, dict});
		
		StringBuffer sb = new StringBuffer(512);

                // Starts at "0" and keeps the level of the last bean read. The trailing div's id
                // and level attribute use it, so an empty iterator yields a "_div_level_0" suffix.
                String level = "0";
                String targetId = null, link = null;
                String chldNb = null;
                
                int cnt = 0;
                
                String previousMenu = null;

		sb.append("<table height='100%' cellpadding='0' cellspacing='0' border='0' class='menuTdTab' menuId='" + HtmlUtils.htmlEscape(prntMenuVar) + "' >").append("<tr>");
		
                // These style defaults are not reset per bean, so once any bean has level "3",
                // that bean and all later ones use the light class and images.
                String css = "menuElementTab";
                String imgCSS1 = "simpleRightDark.gif";
                String imgCSS2 = "simpleLastRightDark.gif";
        
		while(it.hasNext())
		{
			Object beanVO = it.next();
                        // Counts before the try, as in the top menu, so failed beans still advance
                        // tdIndex.
                        cnt ++;
			try
			{
				String menuVar	= (String) pUtil.getProperty(beanVO, "menuVar");

				String label	= (String) pUtil.getProperty(beanVO, "label");
				label		= translate(dict, label, menuVar);
				
                                level	= (String) pUtil.getProperty(beanVO, "level");
                                if ("3".equals(level))
                                {
                                        css = "menuElementTabLight";
                                        imgCSS1 = "simpleRightLight.gif";
                                        imgCSS2 = "simpleLastRightLight.gif";
                                }
				targetId	= (String) pUtil.getProperty(beanVO, "targetId");
				link	= (String) pUtil.getProperty(beanVO, "link");
                                // Both an empty string and the literal text "null" count as no
                                // link, and then no link attribute is written.
                                if ("".equals(link) || "null".equals(link))
                                        link = null;
				Boolean hasChild = (Boolean) pUtil.getProperty(beanVO, "hasChild");
                                Boolean checked = (Boolean) pUtil.getProperty(beanVO, "checked");
                                chldNb = (String) pUtil.getProperty(beanVO, "childsNbre");
                                if (chldNb == null)
                                        chldNb = "&nbsp;";
                                        
				// The targetid attribute is written only for a non-empty targetId. isLastMenu
				// follows the same hasNext() rule as the top menu.
				sb.append("<td style='padding: 0px; margin: 0px;' " + (previousMenu==null?"":"previousMenu='"+HtmlUtils.htmlEscape(previousMenu)+"'") + " isLastMenu='" + (!it.hasNext()?"true":"false") + "' tdIndex='" + cnt + "' nowrap id='submenu" + HtmlUtils.htmlEscape(menuVar) + "' menuId='" + HtmlUtils.htmlEscape(menuVar) + "' "
                                        + "level='" + HtmlUtils.htmlEscape(level) + "' "
                                        + "hasChilds='" + hasChild + "' "
                                        + " parentMenu='" + HtmlUtils.htmlEscape(prntMenuVar) + "'"
                                        + " parentId='" + HtmlUtils.htmlEscape(prntMenuVar) + "_div' "
                                        + (targetId==null || "".equals(targetId)?"":" targetid='" + HtmlUtils.htmlEscape(targetId) + "' ")
                                        + " " + (link!=null?" link='"+HtmlUtils.htmlEscape(link)+"' ":"")
                                        + " onclick='javascript:" + HtmlUtils.htmlEscape(tabMenuId)+"_var.loadMenu(this, event);" + HtmlUtils.htmlEscape(tabMenuId)+"_var.showSubMenu(event, this);" + HtmlUtils.htmlEscape(tabMenuId)+"_var.mouseClickStyle(this, event);' onmouseover='" + HtmlUtils.htmlEscape(tabMenuId)+"_var.mouseOverStyle(this, event);' onmouseout='" + HtmlUtils.htmlEscape(tabMenuId)+"_var.mouseOutStyle(this, event);'>");
						
					sb.append("<table border='0' cellpadding='0' cellspacing='0' class='titleTblTab'><tr>");

                                        sb.append("<td align='right' style='padding: 0px; margin: 0px;background-repeat: repeat;'><img id='"+HtmlUtils.htmlEscape(menuVar)+"_LIMG' src='/common/components/menu/images/simpleCenter.gif' height='100%' ></img></td>");
                                        sb.append("\t<td class='"+HtmlUtils.htmlEscape(css)+"' id='"+HtmlUtils.htmlEscape(menuVar)+"_parentTD' menuId='"+HtmlUtils.htmlEscape(menuVar)+"' style='padding: 0px; margin: 0px;' align='center'>"
                                        +"<table align='center' border='0' height='100%' cellpadding='0' cellspacing='0'>"
                                        +"<tr align='center' class='" + HtmlUtils.htmlEscape(css) + "'>"
                                        
                                                +"<td valign='bottom' class='menuChildsTD' id='"+HtmlUtils.htmlEscape(menuVar)+"_childInd'>"+chldNb+"</td>"
                                        
                                                +"<td valign='middle' align='center' class='"+HtmlUtils.htmlEscape(css)+"' id='subSubmenu"+HtmlUtils.htmlEscape(menuVar)+"' menuId='"+HtmlUtils.htmlEscape(menuVar)+"'>"
                                                +HtmlUtils.htmlEscape(label)
                                                +"</td>"
                                                +"<td valign='bottom'><img id='"+HtmlUtils.htmlEscape(menuVar)+"_checkIMG' style='display: "+(checked.booleanValue()?"":"none")+";' src='/common/components/menu/images/check.gif'></img></td>"
                                                +"</tr>"
                                        +"</table>"
                                        +"</td>");
					sb.append("<td align='left' style='padding: 0px; margin: 0px;'>");
                                        // Picks the right-edge image for a middle or final sub-tab
                                        // from the possibly light-switched names set above.
                                        sb.append("<img id='"+HtmlUtils.htmlEscape(menuVar)+"_RIMG' src='/common/components/menu/images/"+ (it.hasNext()? HtmlUtils.htmlEscape(imgCSS1) : HtmlUtils.htmlEscape(imgCSS2)) +"' height='100%' width='100%'></img>");
                                        sb.append("</td>");
				sb.append("</tr></table>");
				sb.append("</td>"); // Container TD

                                // Set only on success, so previousMenu skips beans whose
                                // properties failed.
                                previousMenu = menuVar;
			}
			catch (TransformerException ex)
			{
                                ex.printStackTrace();
			        log.error(ex, "Error in function:generateSubTabMenuHTML class: HTMLTabMenuSupport");
    			}
		}
                
                // A full-width filler cell after the sub-tabs keeps them packed to the left of the
                // row.
                sb.append("<td width='100%'>&nbsp;</td>");

                sb.append("</tr>");
                
		// The second row holds the parent's next-level container. Its id combines prntMenuVar,
		// "_div_level_" and the final level, for example parent "A" with last level "2" gives
		// "A_div_level_2". Unlike the top menu's divs it is not hidden.
		sb.append("<tr>");
                sb.append("<td colspan='100%' id='" + HtmlUtils.htmlEscape(prntMenuVar) + "_TD'>");
                sb.append("<div menuId='" + HtmlUtils.htmlEscape(prntMenuVar) + "' level='" + HtmlUtils.htmlEscape(level) + "' id='" + HtmlUtils.htmlEscape(prntMenuVar) + "_div_level_" + HtmlUtils.htmlEscape(level) + "' class='menuDivTab' style='z-index: 999999; display:; overflow-x: auto;\u001c'>");
                sb.append("</div>");
                sb.append("</td>");
                sb.append("</tr>");
                
		sb.append("</table>");
		
		if (log.isLoggable(5))
			log.exiting(sb);
			
		return sb.toString();
	}
}
