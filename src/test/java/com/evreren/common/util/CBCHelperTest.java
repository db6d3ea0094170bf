/*
 * JUnit 4 tests that drive CBCHelper's output and parsing methods through mock servlet requests
 * and responses, and compare the text they write with exact strings or with XPath results. The
 * covered output includes navigator, tree, menu, thesaurus, site map, light-grid JSON, drop-down
 * and XML form pieces. Other tests turn grid-update XML into beans, remap where and sort clauses
 * through plain maps, iBATIS and MyBatis result maps, and run the base DAO, vendor and batch
 * helpers, form-view auditing and request attributes. Fixtures and helpers (database, body rows,
 * parse, xpath, signedIn, auditRows) come from CBCHelperGridTest. The one-time setup adds language
 * T6 dictionary rows, which translated() requests need to turn MNU_S into Sales.
 */
package com.evreren.common.util;

import static com.evreren.common.util.CBCHelperGridTest.auditRows;
import static com.evreren.common.util.CBCHelperGridTest.body;
import static com.evreren.common.util.CBCHelperGridTest.parse;
import static com.evreren.common.util.CBCHelperGridTest.signedIn;
import static com.evreren.common.util.CBCHelperGridTest.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Document;

import com.evreren.common.base.BaseDAO;
import com.evreren.common.base.DBVendor;
import com.evreren.common.base.IbatisSqlMapClient;
import com.evreren.common.vo.GridParamsSCImpl;
import com.evreren.common.vo.GridUpdates;
import com.evreren.common.vo.TreeSearch;
import com.evreren.tns.bo.util.DictionaryMgrBO;
import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.HMenuData;
import evreren.common.MenuData;
import evreren.common.SiteMapData;
import evreren.common.TabMenuData;
import evreren.common.ThesaurusData;
import evreren.common.WebMenuData;
import evreren.server.JndiDataSource;

/**
 * The tests share the JNDI data source and the rows seeded once by database(). Each test builds
 * its own request and response, and the tests that rebind a JNDI name or add a log handler put it
 * back themselves.
 */
public class CBCHelperTest {

	/** The menus of the grid tests; the dictionary of the test language T6: the screen MNU_S, its menu label and a site map node. */
	@BeforeClass
	public static void database() throws Exception {
		// The grid tests' setup runs first, so the dictionary inserts below work against whatever
		// that setup has already bound and created.
		CBCHelperGridTest.database();
		// The insert is an upsert keyed on (lang, menu_var, tns_key), so running the class again
		// against the same database refreshes each text instead of failing on the unique key.
		try (Connection con = JndiDataSource.bind().getConnection();
				PreparedStatement ps = con.prepareStatement("insert into stubs.tns_dictionary values ('T6', ?, ?, ?)"
						+ " on conflict (lang, menu_var, tns_key) do update set tns_text = excluded.tns_text")) {
			// Each row is menu_var, tns_key, text. The first translates the MNU_S label itself,
			// the second backs the site map description node.home, and the third backs
			// translateKey("hello").
			String[][] rows = { { "MNU_S", "MNU_S", "Sales" }, { "MNU_S", "node.home", "Home page" }, { "MNU_S", "hello", "Hi there" } };
			for (String[] row : rows) {
				ps.setString(1, row[0]);
				ps.setString(2, row[1]);
				ps.setString(3, row[2]);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The session holds a DictionaryMgrBO for T6 under dictTNS. A plain request without it leaves
	 * keys untranslated, as requestHelpers checks with "hello".
	 */
	static MockHttpServletRequest translated() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("dictTNS", new DictionaryMgrBO("T6"));
		return request;
	}

	@Test
	public void navigatorTreeMenusAndThesaurus() throws Exception {
		MockHttpServletRequest request = translated();
		// The context names the bean property shown as text and the one used as id.
		request.setParameter("context", "<nav property='name' idProperty='code'/>");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The page count 4 comes back only as EltNbPages. The second row's empty name is still
		// written, as an empty CDATA section.
		CBCHelper.printNavigatorXML(request, response, body(), 4);
		assertEquals("<LstRoot><LstNbPages><EltNbPages>4</EltNbPages></LstNbPages><LstElt><Elt><id><![CDATA[A1]]></id><name><![CDATA[Tea]]></name></Elt>"
				+ "<Elt><id><![CDATA[A2]]></id><name><![CDATA[]]></name></Elt></LstElt></LstRoot>", response.getContentAsString());

		// pIdProperty reaches through owner to its code, and children names qty, which the next
		// lines set to 1 and 0 on the two rows.
		request.setParameter("treeContext", "<tree treeVarName='t1' property='name' idProperty='code' pIdProperty='owner.code' children='qty'/>");
		List<Item> nodes = body();
		nodes.get(0).setQty(1);
		nodes.get(1).setQty(0);
		response = new MockHttpServletResponse();
		CBCHelper.printTreeXHTML(request, response, nodes, null);
		// The tree output has no single root, so it is wrapped in r before parsing. The check
		// expects both rows as li elements and the first row's name inside a font element.
		assertEquals("text/xml; charset=utf-8|2|Tea", response.getContentType() + "|"
				+ xpath(parse("<r>" + response.getContentAsString() + "</r>"), "concat(count(//li), '|', //li[@id='A1']/font)"));
		// This stub reports node A1 at level 1, which the search prints as the path #A1.
		TreeSearch found = new TreeSearch() {
			public String getNodeLevel() { return "1"; }
			public String getNodeId() { return "A1"; }
		};
		response = new MockHttpServletResponse();
		CBCHelper.printTreeSearchXml(request, response, Arrays.asList(found));
		assertEquals("<treeSearch><path>#A1</path></treeSearch>", response.getContentAsString());

		request.setParameter("trIdx", "2");
		// The menu context keeps the bean property names for id, name and leaf, so the printer
		// reads MenuData through them.
		request.setParameter("menuContext", "<menu level='0' id='M0' menuStyle='1' horizontal='false'><name>Top</name><props id='id' name='name' leaf='leaf'/></menu>");
		// MenuData has name S but menu var MNU_S, and the printed label is the dictionary text
		// Sales. The label is taken from the translation, not from the bean name.
		String menu = print(request, "menu", Arrays.asList(new MenuData("MNU_S", "S", true)));
		assertEquals("Sales", xpath(parse("<r>" + menu + "</r>"), "//label[@id='MNU_S']/font[@class='name']"));
		assertTrue(print(request, "hMenu", Arrays.asList(new HMenuData("MNU_S", "S", "1", "f1", "/s.do"))).contains("url='/s.do'   targetId='f1'"));
		List<TabMenuData> tabs = Arrays.asList(new TabMenuData("MNU_S", "S", false, "1", "f1", "/s.do"));
		assertTrue(print(request, "tab", tabs).contains(" targetid='f1' link='/s.do' href='#' >Sales</td>"));
		// The parent id MNU_P comes back with the suffix _div in the parentId attribute.
		assertTrue(print(request, "subTab", tabs).contains("parentId='MNU_P_div'  targetid='f1'   link='/s.do'"));
		List<WebMenuData> web = Arrays.asList(new WebMenuData("MNU_S", "S", true, "f1", "/s.do"));
		String top = print(request, "web", web);
		// The output is passed as the message so a failing check shows what was printed.
		assertTrue(top, top.contains(" targetid='f1' link='/s.do'") && top.contains(">Sales</td>"));
		assertTrue(print(request, "subWeb", web).contains("menuId='MNU_S' targetid='f1' link='/s.do' href='#' onclick='javascript:wm_var.loadMenu(this, event)'>Sales</a>"));
		ThesaurusData term = new ThesaurusData();
		term.setId("1");
		term.setName("S");
		term.setMenuVar("MNU_S");
		// The thesaurus is printed as a single-quoted object literal carrying the translated name.
		assertTrue(print(request, "thesaurus", Arrays.asList(term)).startsWith("{'id': '1','name': 'Sales','parent': '"));
	}

	@Test
	public void navigatorWithoutContextAnswersNothing() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Without a context parameter the navigator writes nothing at all.
		CBCHelper.printNavigatorXML(translated(), response, body(), 4);
		assertEquals("", response.getContentAsString());
	}

	@Test
	public void thesaurusSkipsEntriesWithoutId() throws Exception {
		ThesaurusData term = new ThesaurusData();
		term.setId("1");
		term.setName("S");
		term.setMenuVar("MNU_S");
		// The entry without an id comes first, yet the output starts with the entry that has one,
		// so entries lacking an id are left out.
		assertTrue(print(translated(), "thesaurus", Arrays.asList(new ThesaurusData(), term)).startsWith("{'id': '1','name': 'Sales','parent': '"));
	}

	/** Prints the menu of the given kind through CBCHelper; checks the content type. */
	static String print(MockHttpServletRequest request, String kind, List beans) throws Exception {
		// Every kind is expected to set exactly text/xml;charset=UTF-8, unlike the tree printer's
		// text/xml; charset=utf-8. Any unknown kind falls through to the thesaurus.
		MockHttpServletResponse response = new MockHttpServletResponse();
		if ("menu".equals(kind))
			CBCHelper.printMenuXHTML(beans, request, response);
		else if ("hMenu".equals(kind))
			CBCHelper.printHMenuXHTML(beans, "hm", null, request, response);
		else if ("tab".equals(kind))
			CBCHelper.printTabMenuXHTML(beans, "tm", "800", request, response);
		else if ("subTab".equals(kind))
			CBCHelper.printSubTabMenuXHTML(beans, "tm", "MNU_P", request, response);
		else if ("web".equals(kind))
			CBCHelper.printWebMenuXHTML(beans, "wm", request, response);
		else if ("subWeb".equals(kind))
			CBCHelper.printSubWebMenuXHTML(beans, "wm", "MNU_P", request, response);
		else
			CBCHelper.printThesaurusXHTML(beans, request, response);
		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		return response.getContentAsString();
	}

	@Test
	public void siteMapLightGridAndDropDownList() throws Exception {
		MockHttpServletRequest request = translated();
		// menuVar picks the dictionary section in which the description key node.home is looked
		// up.
		request.setParameter("menuVar", "MNU_S");
		SiteMapData home = new SiteMapData();
		home.setId("n1");
		home.setParentId("n0");
		home.setDescription("node.home");
		home.setJsEvent("go(1)");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The null element writes nothing, so the whole body is the one line for n1.
		CBCHelper.printSiteMap(Arrays.asList(home, null), request, response);
		// The description becomes Home page, and the JS event is wrapped into a javascript URL
		// that also stops the event's bubbling.
		assertEquals("this.siteMapTree.add('n1' , 'n0' , 'Home page' , null, null, null, null,"
				+ " 'javascript:go(1);event.cancelBubble=true; event.returnValue=false;' , null);\n", response.getContentAsString());

		// Only each head's property becomes a JSON key in the rows; label and width do not appear
		// in the output.
		request.setParameter("JHeads", "[{\"label\":\"Code\",\"property\":\"code\",\"width\":\"50\"},{\"label\":\"Name\",\"property\":\"name\"}]");
		List<Item> rows = body();
		rows.get(0).setName("Tea \"green\"");
		response = new MockHttpServletResponse();
		// The numbers 3, 1 and 25 are written unchanged as total, page and records.
		CBCHelper.printLightXHTML(request, response, rows, 3, 1, 25);
		// Double quotes inside values are escaped with a backslash in the JSON.
		assertEquals("{\"total\":3,\"page\":1,\"records\":25,\"rows\":[{\"code\":\"A1\",\"name\":\"Tea \\\"green\\\"\"},{\"code\":\"A2\",\"name\":\"\"}]}",
				response.getContentAsString());

		// a filtered page is kept and served again for the same filter and page
		String filter = UUID.randomUUID().toString();
		assertEquals("<tr isForDropDown='true' style='cursor:pointer; border:0px none white;' onmouseover='dropDownMouseEvent(this , event)'"
				+ " onmouseout='dropDownMouseEvent(this , event)' propId='A1' onclick='mgtDropDownLst(this , event)' class='dropDownListGridRow'>"
				+ "<td isForDropDown='true' style='border:0px none white; padding-left: 10px; padding-right: 10px;' nowrap=true>Tea \"green\"</td>"
				+ "<td isForDropDown='true' style='border:none; border-left: 1px solid black; padding-left: 10px; padding-right: 10px;' nowrap=true>Ann</td></tr>",
				dropDown(rows.subList(0, 1), filter, 0, "owner.name").trim());
		// The rows now passed hold only A2, but the same filter, page and columns give back the
		// kept A1 row.
		assertTrue(dropDown(rows.subList(1, 2), filter, 0, "owner.name").contains("propId='A1'"));
		// another list (other columns) with the same filter and page gets its own rows
		assertTrue(dropDown(rows.subList(1, 2), filter, 0, null).contains("propId='A2'"));
		// A different page (skip 10) is not served from the kept rows: A2 is printed, and its
		// empty name gives an empty cell.
		String next = dropDown(rows.subList(1, 2), filter, 10, null);
		assertTrue(next, next.contains("propId='A2'") && next.contains("nowrap=true></td></tr>"));
	}

	/**
	 * A null columns argument selects the overload without the columns parameter. Each call gets a
	 * fresh request, so only filter, skip and columns tell the calls apart.
	 */
	static String dropDown(List<Item> rows, String filter, int skip, String columns) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		if (columns == null)
			CBCHelper.printDropDownList(new MockHttpServletRequest(), response, rows, "code", "name", false, filter, skip);
		else
			CBCHelper.printDropDownList(new MockHttpServletRequest(), response, rows, "code", "name", false, filter, skip, columns);
		return response.getContentAsString();
	}

	@Test
	public void xmlConstructs() throws Exception {
		List<Item> items = body();
		CBCInputParams params = new CBCInputParams();
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		// The apostrophe in the title is written as &#39; inside the single-quoted attribute.
		attributes.put("title", "a'b");
		params.setAttributes(attributes);
		params.setOptionAttributes(Arrays.asList("amount"));
		params.setOptionProperties(Arrays.asList("owner.name"));
		params.setInputBeanAttributes(Arrays.asList("name"));
		params.setInputBeanProperties(Arrays.asList("owner.name"));
		params.setInputStaticAttributes(Collections.singletonMap("size", "10"));
		params.setInputStaticProperties(Collections.singletonMap("mode", "edit"));
		params.setDescription("Desc");
		// With true an empty option comes first, and A2 is marked selected. Option attributes get
		// the suffix _ATT and option properties the suffix _PROP. The amount is printed the way a
		// Java double prints, as 1.2345678987E7, and the second row prints no owner.name_PROP.
		assertEquals("<combo  title='a&#39;b' id='cmb'> <option></option><option  value='A1'  amount_ATT=\"1.2345678987E7\"  owner.name_PROP=\"Ann\" >"
				+ "<![CDATA[Tea]]></option><option  value='A2'  selected='true'  amount_ATT=\"-3.0\" ><![CDATA[]]></option></combo>",
				CBCHelper.constructCombo(items, "cmb", "name", "code", true, "A2", params));
		// The overload without params writes neither the empty option nor any selection.
		assertEquals("<combo  id='cmb'> <option  value='A1' ><![CDATA[Tea]]></option><option  value='A2' ><![CDATA[]]></option></combo>",
				CBCHelper.constructCombo(items, "cmb", "name", "code", false, null));
		// att lists the bean attributes and then the static ones; prop lists the bean properties
		// and then the static ones. The description gets its own element.
		assertEquals("<input  title='a&#39;b' id=\"in1\" ><id><![CDATA[A1]]></id><value><![CDATA[Tea]]></value><att><name><![CDATA[Tea]]></name>"
				+ "<size><![CDATA[10]]></size></att><prop><owner.name><![CDATA[Ann]]></owner.name><mode><![CDATA[edit]]></mode></prop>"
				+ "<description><![CDATA[Desc]]></description></input>", CBCHelper.constructInput(items.get(0), "in1", "code", "name", params));
		// In the given value the plus becomes %2B while the space stays as it is.
		assertEquals("<input  id=\"in2\" ><id><![CDATA[I2]]></id><value><![CDATA[a b%2Bc]]></value></input>", CBCHelper.constructInput("in2", "I2", "a b+c", null));
		// Numeric id and value are written as their decimal text.
		assertEquals("<input  id=\"in3\" ><id><![CDATA[5]]></id><value><![CDATA[6]]></value></input>", CBCHelper.constructInput("in3", 5, 6, null));
		assertEquals("<input  id=\"in4\" ><id><![CDATA[A1]]></id><value><![CDATA[Tea]]></value><xml><x>1</x></xml></input>",
				CBCHelper.constructComplexInput(items.get(0), "in4", "code", "name", "<x>1</x>", null));
		// A value already wrapped in CDATA is not wrapped a second time.
		assertEquals("<input  id=\"in5\" ><id><![CDATA[I5]]></id><value><![CDATA[v]]></value><xml><x/></xml></input>",
				CBCHelper.constructComplexInput("in5", "I5", "<![CDATA[v]]>", "<x/>", null));
		assertEquals("<error> <![CDATA[bad]]> </error><info> <![CDATA[ok]]> </info><warning> <![CDATA[hm]]> </warning>",
				CBCHelper.constructError("bad") + CBCHelper.constructInfo("ok") + CBCHelper.constructWarning("hm"));

		MockHttpServletRequest request = new MockHttpServletRequest();
		// Without an xHeads parameter there are no columns, and the method returns null instead of
		// an empty list.
		assertNull(CBCHelper.constructRows(items, request, null));
		// Each column has an id, a bean property and a type letter (S, D, N). The grid's
		// idProperty names the bean property used for row ids.
		request.setParameter("xHeads", "<Grid idProperty='code'><EltHeads id='name' type='S' property='name' idProperty='code'><c>N</c></EltHeads>"
				+ "<EltHeads id='day' type='D' property='day'><c>D</c></EltHeads><EltHeads id='amount' type='N' property='amount'><c>A</c></EltHeads></Grid>");
		// The handler marks every row read-only and gives only the name cell its own value and id.
		// Other cells get an empty CellData.
		CBCGridHandler handler = new CBCGridHandler() {
			public CellData getRowAttributes(Object data) {
				CellData row = new CellData();
				row.setReadOnly(true);
				return row;
			}
			public CellData getCellAttributes(String colId, Object data) {
				CellData cell = new CellData();
				if ("name".equals(colId)) {
					cell.setValue("V " + ((Item) data).getCode());
					cell.setId("ID" + ((Item) data).getCode());
				}
				return cell;
			}
		};
		Document doc = parse(CBCHelper.constructRows(items, request, handler));
		// The handler's value comes back with its space as the literal text &#160;. The date is
		// written as dd/MM/yyyy.
		assertEquals("2|true|A1|IDA1|V&#160;A1|15/01/2024|-3.0", xpath(doc, "concat(count(/LstElt/Elt), '|', /LstElt/Elt[1]/@readOnly, '|', /LstElt/Elt[1]/@id, '|',"
				+ " /LstElt/Elt[1]/name/@id, '|', /LstElt/Elt[1]/name, '|', /LstElt/Elt[1]/day, '|', /LstElt/Elt[2]/amount)"));
		doc = parse(CBCHelper.constructRow(items.get(0), request, null));
		// Without a handler the name cell's id comes from the column's idProperty (code gives A1),
		// and the amount cell carries the column type N as cType.
		assertEquals("A1|Tea|N", xpath(doc, "concat(//name/@id, '|', //name, '|', //amount/@cType)"));
	}

	@Test
	public void gridUpdatesIntoBeans() throws Exception {
		// The add row takes its code from the id and idProperty attributes, and pic from PIC_PROP,
		// URL-decoded, as devpropsname lists pic. lines[1] grows the list to two, and the nested
		// grid under children becomes its own GridUpdates. The modify cell also sets name from its
		// own idProperty and id.
		String xml = "<grid gridId='items'><update type='add' id='A9' idProperty='code' PIC_PROP='a%20b' devpropsname=',pic,'>"
				+ "<c property='name'>Tea</c><c property='owner.name'>Ann</c><c property='lines[1].name'>L1</c><c property='amount'>12.5</c>"
				+ "<c property='day'>15/01/2024</c><c property='qty'>7</c><c property='active'>1</c>"
				+ "<c property='children'><grid gridId='items'><update type='delete'><c property='code'>K1</c></update></grid></c></update>"
				+ "<update type='modify'><c property='code' idProperty='name' id='N2'>A2</c></update>"
				+ "<update type='delete'><c property='code'>A3</c></update></grid>";
		SqlMapClient sqlMap = SqlMapClientBuilder.buildSqlMapClient(Resources.getResourceAsReader("com/evreren/common/util/sqlmap-config.xml"));
		// The nested grid uses the same gridId, so it maps to Item too.
		HashMap classMap = new HashMap();
		classMap.put("items", Item.class);
		GridUpdates updates = CBCHelper.parseGridUpdate(xml, classMap, sqlMap, "item.item");
		assertEquals("1|1|1", updates.getLstAdd().size() + "|" + updates.getLstModify().size() + "|" + updates.getLstDelete().size());
		Item added = (Item) updates.getLstAdd().get(0);
		// Text is converted to each property's type: the active flag 1 becomes true, and the day
		// is read as dd/MM/yyyy.
		assertEquals("A9|Tea|Ann|12.5|15/01/2024|7|true|a b", added.getCode() + "|" + added.getName() + "|" + added.getOwner().getName() + "|"
				+ added.getAmount() + "|" + String.format("%td/%<tm/%<tY", added.getDay()) + "|" + added.getQty() + "|" + added.getActive() + "|" + added.getPic());
		assertEquals(2, added.getLines().size());
		// Writing index 1 of an empty list leaves index 0 as null.
		assertNull(added.getLines().get(0));
		assertEquals("L1", ((Item) added.getLines().get(1)).getName());
		assertEquals("K1", ((Item) added.getChildren().getLstDelete().get(0)).getCode());
		Item modified = (Item) updates.getLstModify().get(0);
		assertEquals("N2|A2|A3", modified.getName() + "|" + modified.getCode() + "|" + ((Item) updates.getLstDelete().get(0)).getCode());

		// by the class alone the list's elements take the type its getter declares
		added = (Item) CBCHelper.parseGridUpdate(xml, Item.class).getLstAdd().get(0);
		assertEquals("Tea|L1", added.getName() + "|" + ((Item) added.getLines().get(1)).getName());
		// An empty string gives empty update lists, not an exception.
		assertEquals(0, CBCHelper.parseGridUpdate("", Item.class).getLstAdd().size());
	}

	@Test
	public void whereAndSortRemapping() throws Exception {
		DataSource dataSource = JndiDataSource.bind();
		GridParamsSCImpl sc = new GridParamsSCImpl();
		sc.setWhereQuery("name = 'Tea' and code like 'A%'");
		sc.setSortOrder("name desc");
		HashMap map = new HashMap();
		map.put("name", "ITEM_NAME");
		// Only the names found in the map are replaced, so code stays as written. The method pads
		// the rewritten clauses with spaces, which the expected strings keep.
		CBCHelper.fixGridMaps(sc, map);
		assertEquals("  ITEM_NAME = 'Tea' and code like 'A%' |  ITEM_NAME desc ", sc.getWhereQuery() + "|" + sc.getSortOrder());

		IbatisSqlMapClient ibatis = new IbatisSqlMapClient();
		ibatis.setSqlMapClient(SqlMapClientBuilder.buildSqlMapClient(Resources.getResourceAsReader("com/evreren/common/util/sqlmap-config.xml")));
		sc = new GridParamsSCImpl();
		sc.setWhereQuery("name = 'Tea' and code like 'A%'");
		CBCHelper.fixGridMaps(sc, ibatis, "item.item");
		// The iBATIS result map item.item maps both name and code to columns. A null sort order
		// stays null.
		assertEquals("  ITEM_NAME = 'Tea' and ITEM_CODE like 'A%' |null", sc.getWhereQuery() + "|" + sc.getSortOrder());

		// The MyBatis configuration is built in code with a result map itemMap of two column
		// mappings. No mapper file is involved.
		Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), dataSource));
		configuration.addResultMap(new ResultMap.Builder(configuration, "itemMap", Item.class, Arrays.asList(
				new ResultMapping.Builder(configuration, "code", "ITEM_CODE", String.class).build(),
				new ResultMapping.Builder(configuration, "name", "ITEM_NAME", String.class).build())).build());
		sc = new GridParamsSCImpl();
		sc.setSortOrder("code asc, name");
		CBCHelper.fixGridMaps(sc, new SqlSessionTemplate(new DefaultSqlSessionFactory(configuration)), "itemMap");
		// Each entry of the comma-separated sort list is remapped, and the null where clause stays
		// null.
		assertEquals("null| ITEM_CODE asc, ITEM_NAME", sc.getWhereQuery() + "|" + sc.getSortOrder());
	}

	@Test
	public void dataAccessOfTheBaseClasses() throws Exception {
		DataSource dataSource = JndiDataSource.bind();
		// a PostgreSQL block without declarations runs
		BaseDAO dao = new BaseDAO();
		dao.setDbVendor(new DBVendor(dataSource));
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			// The empty maps give no variables. The declare and end blocks around PERFORM 1 must
			// still form a block that the statement executes without error.
			st.execute(dao.generateDeclareBlock(new HashMap()) + "PERFORM 1; " + dao.generateEndBlock(new HashMap()));
		}
		// a data source bound under its own name, not under java:comp/env
		new InitialContext().bind("jdbc/direct", dataSource);
		// The name is looked up as it stands and gives back the same data source object.
		assertSame(dataSource, new DBVendor(dataSource).getDataSource("jdbc/direct"));
		// the batch is committed before its transaction ends
		List<String> calls = new ArrayList<String>();
		IbatisSqlMapClient ibatis = new IbatisSqlMapClient();
		// The proxy records each method name. Because add returns true, the condition goes on to
		// answer 2 for executeBatch and null for every other call.
		ibatis.setSqlMapClient((SqlMapClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { SqlMapClient.class },
				(proxy, method, args) -> calls.add(method.getName()) && method.getName().equals("executeBatch") ? Integer.valueOf(2) : null));
		ibatis.startBatch(true);
		assertEquals(2, ibatis.executeBatch(true));
		// The batch starts inside its own transaction, and the commit comes after the batch runs
		// and before the transaction ends.
		assertEquals(Arrays.asList("startTransaction", "startBatch", "executeBatch", "commitTransaction", "endTransaction"), calls);
	}

	@Test
	public void formViewAudit() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The signed-in session comes from the grid tests, and userLang 1 selects the language of
		// the audit text.
		MockHttpSession session = signedIn("ann");
		session.setAttribute("userLang", "1");
		request.setSession(session);
		// The type other writes the plain visit text. With record, the next call adds "the record
		// of" and the form name after a dash.
		CBCHelper.logGridFormView(request, "MNU_GRID", "other", "");
		CBCHelper.logGridFormView(request, "MNU_GRID", "record", "Form A");
		assertEquals(Arrays.asList("4|95002|User ann has visited the Grid screen screen ",
				"4|95002|User ann has visited the record of the Grid screen - Form A screen "), auditRows(session));
	}

	@Test
	public void requestHelpers() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		HashMap security = new HashMap();
		// Each value is stored on the request under the grid id plus a suffix (_sec, _prf), and is
		// read back as the same object.
		CBCHelper.setSecurity("grid1", security, request);
		CBCHelper.setPreferences("grid1", "<prefs/>", request);
		// The chain is read back as one string with a semicolon after every menu id.
		CBCHelper.setActionsChaining(new ArrayList<String>(Arrays.asList("MNU_A", "MNU_B")), request);
		CBCHelper.setCMSAugType(true, request);
		assertSame(security, CBCHelper.getSecurity("grid1", request));
		assertSame(security, request.getAttribute("grid1_sec"));
		assertEquals("<prefs/>|<prefs/>|MNU_A;MNU_B;|true", CBCHelper.getPreferences("grid1", request) + "|" + request.getAttribute("grid1_prf")
				+ "|" + CBCHelper.getActionsChaining(request) + "|" + request.getAttribute("CMSAugType"));

		assertEquals("hello", CBCHelper.translateKey("hello", "MNU_S", request));
		assertEquals("Hi there", CBCHelper.translateKey("hello", "MNU_S", translated()));
		String properties = CBCHelper.getVOProperties(body().get(0));
		// The description names the bean class and lists each property with its value and type.
		// The check expects code and no entry for qty.
		assertTrue(properties, properties.startsWith("\ncom.evreren.common.util.Item class property descriptor")
				&& properties.contains("\n\t\t\tNAME:code - VALUE:A1 - TYPE:class java.lang.String") && !properties.contains("NAME:qty"));
	}

	/** A head naming no property of the rows: no half-built JSON, and the failure in the log. */
	@Test
	public void lightGridFailureIsLoggedWithoutPartialRows() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// price is not a property of the rows, so reading it for the second column fails.
		request.setParameter("JHeads", "[{\"label\":\"Code\",\"property\":\"code\"},{\"label\":\"Price\",\"property\":\"price\"}]");
		final List<LogRecord> logged = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The handler on the evreren logger receives records that reach it, including those logged
		// to its child loggers.
		Logger.getLogger("evreren").addHandler(handler);
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			CBCHelper.printLightXHTML(request, response, body(), 1, 1, 2);
		} finally {
			// Removing the handler in finally keeps it from collecting records in later tests,
			// even if the call throws.
			Logger.getLogger("evreren").removeHandler(handler);
		}
		assertEquals("", response.getContentAsString());
		// The failure gives exactly one log record and leaves the response empty.
		assertEquals(1, logged.size());
	}

	/** A bean with a list of numbers. */
	public static class Sized extends Item {
		/**
		 * The list's declared element type Integer is what the parser converts the text 7 to.
		 */
		private List<Integer> sizes;

		public List<Integer> getSizes() { return sizes; }
		public void setSizes(List<Integer> sizes) { this.sizes = sizes; }
	}

	@Test
	public void gridUpdatesWithoutTypeAndFailures() throws Exception {
		GridUpdates updates = CBCHelper.parseGridUpdate("<grid><update><c property='name'>X</c></update>"
				+ "<update type='add'><c property='sizes[1]'>7</c></update></grid>", Sized.class);
		// The update without a type goes to none of the lists, while sizes[1] yields [null, 7]
		// with an Integer.
		assertEquals("0|1|[null, 7]", updates.getLstModify().size() + "|" + updates.getLstAdd().size() + "|" + ((Sized) updates.getLstAdd().get(0)).getSizes());
		// a list that the result map does not map to a nested statement
		HashMap classMap = new HashMap();
		classMap.put("s", Sized.class);
		SqlMapClient sqlMap = SqlMapClientBuilder.buildSqlMapClient(Resources.getResourceAsReader("com/evreren/common/util/sqlmap-config.xml"));
		// The result map does not map sizes to a nested statement, yet sizes[0] still becomes a
		// list holding 7.
		updates = CBCHelper.parseGridUpdate("<grid gridId='s'><update type='add'><c property='sizes[0]'>7</c></update></grid>", classMap, sqlMap, "item.item");
		assertEquals("[7]", ((Sized) updates.getLstAdd().get(0)).getSizes().toString());
		try {
			// The gridId other has no class in the map, so parsing throws
			// IllegalArgumentException.
			CBCHelper.parseGridUpdate("<grid gridId='other'><update type='add'/></grid>", classMap);
			fail("a grid without class gave updates");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void formViewAuditReleasesItsConnection() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(signedIn("ann"));
		request.getSession().setAttribute("userLang", "1");
		final DataSource dataSource = JndiDataSource.bind();
		final List<Connection> opened = new ArrayList<Connection>();
		// The proxy forwards every call to the real data source and records each Connection it
		// hands out.
		new InitialContext().rebind("java:comp/env/SoftUsm", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DataSource.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Object result = method.invoke(dataSource, args);
				if (result instanceof Connection)
					opened.add((Connection) result);
				return result;
			}
		}));
		// a menu without path
		CBCHelper.logGridFormView(request, "NO_MENU", "other", "");
		// The original binding is restored before the checks, so a failing assertion leaves the
		// real data source bound.
		new InitialContext().rebind("java:comp/env/SoftUsm", dataSource);
		assertEquals(1, opened.size());
		// The audit call took exactly one connection and had closed it by the time it returned.
		assertTrue(opened.get(0).isClosed());
	}
}
