package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.beantransform.TransformerException;
import com.evreren.tns.bo.util.DictionaryMgrBO;
import com.evreren.usm.vo.util.CommonParamVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import org.springframework.web.util.HtmlUtils;

import evreren.common.MenuContext;
import evreren.common.MenuData;
import evreren.common.MenuModel;
import evreren.util.StringUtil;
import evreren.util.logging.Log;
import evreren.util.xml.XmlToString;

public class HTMLMenuSupport {

	protected static Log log = Log.getInstance();

        private static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
        
	/**
	 * Returns the dictionary entry for menuVar, or falls back to text when there is no dictionary,
	 * no key, a lookup failure, an empty result, or a result equal to the key (treated as
	 * untranslated).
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
	
        private static void constructMenu(StringBuffer sb, MenuContext menuContext, DictionaryMgrBO dict, String id, String name, int level, boolean leaf)
        {
		// Caps the depth so the CSS class never goes past normal_5; deeper items share the level-5
		// style.
		if (level > 5) level = 5;
		
                boolean disableAutoHide = CommonParamVO.getDisableAutomaticMenuHiding() == 1;

                String menuStyle = "1";

                name = translate(dict, name, id);

                String htmlId = HtmlUtils.htmlEscapeDecimal(id);

		// Horizontal menus never expand in place, so every item is forced to be a leaf: no arrow
		// and no subMenus container.
		if ((menuContext.isHorizontal()))
			leaf = true;

                // The id is escaped once and reused for the label and the _font element, so the
                // script can find both from the same id.
                sb.append("<label id='").append(htmlId)
                  .append("' class='normal_").append(level)
                  .append("' onmousedown='menuME(event)' onmouseout='menuME(event)' onmouseover='menuME(event)' leaf='")
                  .append(leaf).append("' disableAutoHide='").append(disableAutoHide).append("'>");

                if (!leaf)
                        sb.append("<font face='webdings' size='2' class='arrow'>4</font>");

                // Style "1" draws the marker with text glyphs, and the glyph differs by browser.
                // Any other style uses entity bullets chosen by level and leafness.
                if ("1".equals(menuContext.getMenuStyle()))
                {
                        String leafSp = "moz".equals(menuContext.getBrowser()) ? "---" : "--";
                        String style = leaf || "moz".equals(menuContext.getBrowser()) ? "" : "IE";

                        sb.append("<b class='point").append(style).append("'>")
                          .append(leaf? "<font face='Arial Unicode MS' style='color:#FFFFFF'>" + leafSp + "</font>" : "<font face='Arial Unicode MS'>+</font>")
                          .append("</b><font class='name' id='").append(htmlId).append("_font' name='").append(htmlId).append("_font'>");
                }
                else
                {
                        sb.append("<b class='point'>").append(level==0?"<font face='Arial' style='font-size:8px; font-weight:normal;'>&#168;</font>":leaf?"-":"&#183;")
                          .append("</b><font class='name' id='").append(htmlId).append("_font' name='").append(htmlId).append("_font'>");
                }
                
                sb.append(StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(name))).append("</font></label>");

                // Empty, hidden placeholder that the client fills with child items when the branch
                // is opened.
                if (!leaf)
                        sb.append("<div style='display:none;' class='subMenus'></div>");
        }

        /**
         * Decodes the menu context string and creates a MenuContext object
         * @param menuContext the menu context as an XML string
         * @return the decoded MenuContext
         * @see MenuContext
         */
        private static MenuContext getMenuContext(String menuContext)
        {
                // Expected shape: a root element with level, id, menuStyle, browser and horizontal
                // attributes. A missing or non-numeric level throws NumberFormatException.
                Element menuElm = XmlToString.stringToXml(menuContext).getDocumentElement();

                MenuContext menu = new MenuContext();

                menu.setLevel(Integer.parseInt(menuElm.getAttribute("level")));
                menu.setId(menuElm.getAttribute("id"));
                menu.setMenuStyle(menuElm.getAttribute("menuStyle"));
                menu.setBrowser(menuElm.getAttribute("browser"));
                menu.setHorizontal("true".equals(menuElm.getAttribute("horizontal")));

                // Children are read by position, so whitespace text between elements would shift
                // them. The first child must hold the name as its text.
                Node node = menuElm.getFirstChild();

                menu.setName(node.getFirstChild().getNodeValue());

                node = node.getNextSibling();
                
                // An optional second child names the bean properties for id, name and leaf. All
                // three attributes must exist when it is present.
                if (node != null)
                {
                        NamedNodeMap propMap = node.getAttributes();

                        menu.setIdProperty(propMap.getNamedItem("id").getNodeValue());
                        menu.setProperty(propMap.getNamedItem("name").getNodeValue());
                        menu.setLeafProperty(propMap.getNamedItem("leaf").getNodeValue());
                }

                return menu;
        }

        /**
         * Generates the graphical representation of a {@link #generateMenuHTML(ResultSet,String,DictionaryMgrBO,MenuModel) generateMenuHTML}
         * and a {@link #generateMenuHTMLFromBeans(Iterator,String,DictionaryMgrBO) generateMenuHTMLFromBeans}.
         * @param rs Data source as a ResultSet object
         * @param menuHandler An instance of the MenuModel implementation that knows how
         *            to create a MenuData object from a ResultSet object
         * @param itVO Data source as an Iterator object
         * @param mContext A String representing the MenuContext object
         * @param fromBeans If FALSE, uses data from the iterator in form of MenuData objects.
         * 		If TRUE, uses data from the iterator in form of beans objects
         * @param dict DictionaryMgrBO to translate labels
         * @return An XMLized HTML menu in its String form
         */
	private static String generateHTML(ResultSet rs, MenuModel menuHandler, Iterator itVO, String mContext, DictionaryMgrBO dict, boolean fromBeans)
	{
		if (log.isLoggable(5))
			log.entering(new Object[] {rs, menuHandler, itVO, mContext, dict, fromBeans + ""});

                MenuContext menuContext = getMenuContext(mContext);

		StringBuffer sb = new StringBuffer(512);

		sb.append("<menuHTML>");

		// Generated items sit one level below the menu that requested them.
		int level = menuContext.getLevel() + 1;

                // A null ResultSet selects the iterator path, so itVO must then be non-null.
                if (rs == null)
                {
                        if (fromBeans)
                        {
                                String menuVar = "";
                                String name = "";

                                while (itVO.hasNext())
                                {
                                        Object beanVO = itVO.next();

                                        try {
                                                // Property names come from the menu context. The
                                                // leaf value is unboxed when passed on, so a null
                                                // leaf throws rather than being caught below.
                                                name = (String)pUtil.getProperty(beanVO, menuContext.getProperty());
                                                menuVar = (String)pUtil.getProperty(beanVO, menuContext.getIdProperty());
                                                Boolean leaf = (Boolean)pUtil.getProperty(beanVO, menuContext.getLeafProperty());

                                                constructMenu(sb, menuContext, dict, menuVar, name, level, leaf);
                                        }
                                        catch (TransformerException ex) {
                                                // Only the failing bean is skipped; the loop goes on
                                                // with the next one.
                                                log.error(ex, "Error in function:generateMenuHTMLFromBeans class: HTMLMenuSupport");
                                        }

                                }
                        }
                        else
                        {
                                while (itVO.hasNext())
                                {
                                        MenuData menuData = (MenuData)itVO.next();
                                        constructMenu(sb, menuContext, dict, menuData.getId(), menuData.getName(), level, menuData.isLeaf());
                                }
                        }
                }
                else
                {
        		try
                        {
                                // An SQLException ends the loop but keeps the items already built,
                                // and the wrapper is still closed.
                                while (rs.next())
                                {
                                        MenuData menuData = menuHandler.getMenuData(rs);
                                        constructMenu(sb, menuContext, dict, menuData.getId(), menuData.getName(), level, menuData.isLeaf());
                                }
        		}
                        catch (SQLException ex)
                        {
			        log.error(ex, "Error in function:generateMenuHTMLFromBeans class: HTMLMenuSupport");
        		}
                }

		sb.append("</menuHTML>");

		if (log.isLoggable(5))
			log.exiting(sb);

		return sb.toString();
	}

        /**
         * Generates the graphical representation of a beans-less data source menu
         * @param itMenuData Data source as an Iterator object
         * @param mContext A String representing the MenuContext object
         * @param dict DictionaryMgrBO to translate labels
         * @return An XMLized HTML menu in its String form
         */
	public static String generateMenuHTML(Iterator itMenuData, String mContext, DictionaryMgrBO dict)
	{
                return generateHTML(null, null, itMenuData, mContext, dict, false);
	}	

        /**
         * Generates the graphical representation of a beans-oriented data source menu
         * @param itVO Data source as an Iterator object
         * @param mContext A String representing the MenuContext object
         * @param dict DictionaryMgrBO to translate labels
         * @return An XMLized HTML menu in its String form
         */
	public static String generateMenuHTMLFromBeans(Iterator itVO, String mContext, DictionaryMgrBO dict)
	{
                return generateHTML(null, null, itVO, mContext, dict, true);
	}	
	
        /**
         * Generates the graphical representation of a beans-less data source menu
         * @param rs Data source as a ResultSet object
         * @param menuHandler An instance of the MenuModel implementation that knows how
         *            to create a MenuData object from a ResultSet object
         * @param mContext A String representing the MenuContext object
         * @param dict DictionaryMgrBO to translate labels
         * @return An XMLized HTML menu in its String form
         */
	public static String generateMenuHTML(ResultSet rs, String mContext, DictionaryMgrBO dict, MenuModel menuHandler)
	{
                return generateHTML(rs, menuHandler, null, mContext, dict, false);
	}
}
