/*
 * Checks the HTML produced by the menu helpers: HTMLMenuSupport for a vertical menu described by a
 * menu context, and the horizontal bar, tab and web menus printed from item lists. Labels are
 * looked up in a DictionaryMgrBO for language T4 filled by dictionary(), which the chart test also
 * calls; items without an entry keep their given name. Some outputs are parsed as XML and queried
 * with XPath, others are checked by exact fragments they must contain.
 */
package evreren.util.cbc;

import static evreren.util.cbc.HTMLGridSupportTest.parse;
import static evreren.util.cbc.HTMLGridSupportTest.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

import com.evreren.tns.bo.util.DictionaryMgrBO;

import evreren.common.HMenuData;
import evreren.common.MenuData;
import evreren.common.TabMenuData;
import evreren.common.WebMenuData;
import evreren.server.JndiDataSource;

public class HTMLMenuSupportTest {

	/**
	 * Binds the database and fills the dictionary of the test language T4: the menus MNU_A and
	 * MNU_T, the chart menu MNU_C and its series S1.
	 */
	static DictionaryMgrBO dictionary() throws Exception {
		// The upsert lets every test call this again without failing on an existing key, and it
		// resets the text if it was changed.
		try (Connection con = JndiDataSource.bind().getConnection();
				PreparedStatement ps = con.prepareStatement("insert into stubs.tns_dictionary values ('T4', ?, ?, ?)"
						+ " on conflict (lang, menu_var, tns_key) do update set tns_text = excluded.tns_text")) {
			String[][] rows = { { "MNU_A", "MNU_A", "Accounts" }, { "MNU_T", "MNU_T", "Th\u00e9saurus" }, { "MNU_C", "MNU_C", "Charts" },
					{ "MNU_C", "S1", "Sales" } };
			for (String[] row : rows) {
				ps.setString(1, row[0]);
				ps.setString(2, row[1]);
				ps.setString(3, row[2]);
				ps.executeUpdate();
			}
		}
		return new DictionaryMgrBO("T4");
	}

	@Test
	public void menuItemsFromMenuContext() throws Exception {
		DictionaryMgrBO dict = dictionary();
		// MNU_A has a dictionary entry and is not a leaf; MNU_B has none, is a leaf and carries an
		// ampersand.
		List<MenuData> items = Arrays.asList(new MenuData("MNU_A", "Acc", false), new MenuData("MNU_B", "Bills & co", true));
		String context = "<menu level='0' id='M0' menuStyle='1' browser='moz' horizontal='false'><name>Top</name>"
				+ "<props id='id' name='name' leaf='leaf'/></menu>";
		Document doc = parse(HTMLMenuSupport.generateMenuHTMLFromBeans(items.iterator(), context, dict));
		// Style 1 gives every label the class normal_1; MNU_A is translated to Accounts and, not
		// being a leaf, is followed by a subMenus block.
		assertEquals("2", xpath(doc, "count(/r/menuHTML/label[@class='normal_1'][@disableAutoHide='false'])"));
		assertEquals("Accounts|false|1", xpath(doc, "concat(//label[@id='MNU_A']/font[@class='name'], '|', //label[@id='MNU_A']/@leaf,"
				+ " '|', count(//label[@id='MNU_A']/following-sibling::*[1][@class='subMenus']))"));
		// The ampersand survives parsing, so it is escaped in the output; the leaf MNU_B shows ---
		// in its b marker.
		assertEquals("Bills & co|true|---", xpath(doc, "concat(//font[@id='MNU_B_font'], '|', //label[@id='MNU_B']/@leaf, '|', //label[@id='MNU_B']/b)"));
		// Style 2 without a dictionary keeps the name Acc and uses a middle dot as the marker.
		doc = parse(HTMLMenuSupport.generateMenuHTML(items.iterator(), context.replace("'1'", "'2'"), null));
		assertEquals("Acc|\u00b7", xpath(doc, "concat(//font[@id='MNU_A_font'], '|', //label[@id='MNU_A']/b)"));
	}

	@Test
	public void barTabAndWebMenus() throws Exception {
		DictionaryMgrBO dict = dictionary();
		MockHttpServletRequest request = new MockHttpServletRequest();
		// trIdx 2 appears as oLev='2' on each anchor, and menuVar as parentmenu='MNU_P' in the
		// bar.
		request.setParameter("trIdx", "2");
		request.setParameter("menuVar", "MNU_P");
		List<HMenuData> hItems = Arrays.asList(new HMenuData("MNU_A", "Acc", "1", "frame1", "/a.do"),
				new HMenuData("MNU_B", "Bills & co", "1", null, null));
		// Only the checked item gets the check image.
		hItems.get(0).setChecked(true);
		String bar = HTMLHMenuSupport.printTopHMenu(hItems.iterator(), "hm", null, dict, request);
		assertTrue(bar, bar.contains("<td id='img_MNU_A'><img src='/common/components/menu/images/check.gif'></img>&nbsp;</td><td align='right'>"
				+ "<a id='a_MNU_A'  url='/a.do'   targetId='frame1'  href='#' oLev='2' onClick='hm_var.menuClick(\"MNU_A\");' class='aClass'"
				+ " onMouseOver='hm_var.mover(this);' onMouseOut='hm_var.mout(this);'>Accounts<span"));
		// MNU_B has no url or target, so its anchor leaves only spacing where they would be, and &
		// is written as &amp;.
		assertTrue(bar, bar.contains("<a id='a_MNU_B'   href='#' oLev='2'") && bar.contains(">Bills &amp; co<span"));
		assertTrue(bar, bar.startsWith("<TABLE") && bar.endsWith("</DIV></TD></TR></TABLE>") && bar.contains("parentmenu='MNU_P'"));

		// The first tab has a target, link and child count 3; the second has none of these and is
		// the last.
		List<TabMenuData> tabs = Arrays.asList(new TabMenuData("MNU_A", "Acc", true, "1", "frame1", "/a.do", "3", true),
				new TabMenuData("MNU_B", "Bills & co", false, "2", null, null, null, false));
		String top = HTMLTabMenuSupport.printTopTabMenu(tabs.iterator(), "tm", "800", dict);
		// Tabs are numbered from 1 by tdIndex, only the last has isLastMenu true, and each later
		// tab names the one before it.
		assertTrue(top, top.contains("<table tdIndex='1' isLastMenu='false'  class='titleTblTab'")
				&& top.contains("<td valign='middle' align='center' tdIndex='2' isLastMenu='true'  id='MNU_B' class='menuHeadsTab' previousMenu='MNU_A'"));
		assertTrue(top, top.contains(" targetid='frame1' link='/a.do' href='#' >Accounts</td>") && top.contains(">Bills &amp; co</td>"));
		// A width of 800 gives a 780px style, and the child count shows in the childInd cell.
		assertTrue(top, top.contains("id='MNU_A_childInd'>3</td>") && top.contains("style='width: 780px;"));
		String sub = HTMLTabMenuSupport.printSubTabMenuXHTML(tabs.iterator(), "tm", "MNU_P", dict);
		// Sub tabs hang under MNU_P_div at level 2, and an absent target or link is left out
		// rather than printed as null.
		assertTrue(sub, sub.contains("parentId='MNU_P_div'  targetid='frame1'   link='/a.do'") && sub.contains(">Accounts</td>"));
		assertTrue(sub, sub.contains("parentId='MNU_P_div'   onclick=") && !sub.contains("null") && sub.contains("id='MNU_P_div_level_2'"));

		// MNU_B's sixth argument false makes its table report haschildmenus false.
		List<WebMenuData> web = Arrays.asList(new WebMenuData("MNU_A", "Acc", true, "frame1", "/a.do"),
				new WebMenuData("MNU_B", "Bills & co", true, null, null, false));
		Document doc = parse(HTMLWebMenuSupport.printTopWebMenu(web.iterator(), "wm", dict));
		// Each item gets a menu table that hides on mouse-out, and no S attribute is written.
		assertEquals("2|0", xpath(doc, "concat(count(//td[@class='menuTd']/table[@onmouseout='wm_var.hideMenu(event, this)']), '|', count(//@S))"));
		assertEquals("Accounts|frame1|/a.do|Bills & co|false", xpath(doc, "concat(//td[@id='MNU_A'], '|', //td[@id='MNU_A']/@targetid, '|',"
				+ " //td[@id='MNU_A']/@link, '|', //td[@id='MNU_B'], '|', //table[@menuId='MNU_B']/@haschildmenus)"));
		String webSub = HTMLWebMenuSupport.printSubWebMenu(web.iterator(), "wm", "MNU_P", dict);
		assertTrue(webSub, webSub.contains("<a id=MNU_A_a parentId='MNU_P_div' menuId='MNU_A' targetid='frame1' link='/a.do' href='#'"
				+ " onclick='javascript:wm_var.loadMenu(this, event)'>Accounts</a>") && webSub.contains(">Bills &amp; co</a>"));

		// without a dictionary the labels stay as given
		for (String html : new String[] { HTMLHMenuSupport.printTopHMenu(hItems.iterator(), "hm", null, null, request),
				HTMLTabMenuSupport.printTopTabMenu(tabs.iterator(), "tm", null, null),
				HTMLTabMenuSupport.printSubTabMenuXHTML(tabs.iterator(), "tm", "MNU_P", null),
				HTMLWebMenuSupport.printTopWebMenu(web.iterator(), "wm", null), HTMLWebMenuSupport.printSubWebMenu(web.iterator(), "wm", "MNU_P", null) }) {
			// Every printer, given no dictionary, writes the raw name Acc and never the
			// translation.
			assertTrue(html, html.contains(">Acc<") && !html.contains("Accounts"));
		}
		// The tab bar built with the dictionary never prints null for MNU_B's absent target, link
		// and count.
		assertFalse(top.contains("null"));
	}
}
