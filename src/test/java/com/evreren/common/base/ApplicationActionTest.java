/*
 * Starts one server for the whole class, layering the test web resources over the application's,
 * and keeps a JdbcTemplate on the same data source and the "/test/item" bean in static fields for
 * all tests. The screen tests seed menus, users, field rights and augmentation XML under keys from
 * unique() and then match the rendered page against fragments in order. The other tests call the
 * bean directly with forms, mock requests or JSON grid requests and compare the SQL pieces, JSON
 * replies, alerts and session attributes it leaves.
 */
package com.evreren.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ModuleConfig;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.evreren.common.exception.SoftSolBOException;
import com.evreren.common.exception.SoftSolDAOException;
import com.evreren.common.exception.SoftSolException;
import com.evreren.common.vo.GridParamsSCImpl;
import com.evreren.common.web.grid.DefaultGridForm;
import com.evreren.tns.bo.util.DictionaryMgrBO;

import evreren.server.Start;
import evreren.server.WebAppTestCase;

/**
 * The library calls of BaseAction and BaseForm, through an application's action (ItemAction),
 * screen (src/test/webapp/test/item.jsp) and form, joined to the running application.
 */
public class ApplicationActionTest extends WebAppTestCase {

	/**
	 * Seeds the rows the action reads; rows are never deleted, so each test keys its own rows with
	 * unique() to stay apart from earlier runs.
	 */
	private static JdbcTemplate db;
	/**
	 * Cast to ItemAction so tests can reach members of the application's action such as
	 * executedStmts, not only those of BaseAction.
	 */
	private static ItemAction action;

	@BeforeClass
	public static void start() throws Exception {
		// The base resource and override descriptor are set between startServer and runServer so
		// the web application starts with them in place.
		startServer();
		// The main webapp comes first and src/test/webapp second, so test pages such as
		// test/item.jsp are served beside the application's own.
		webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
		webapp.setOverrideDescriptor("src/test/webapp/WEB-INF/test-web.xml");
		runServer();
		// Uses the same data source as the application, so rows inserted here are the ones the
		// action queries.
		db = new JdbcTemplate(Start.createDataSource());
		// Looked up only after runServer, when the web application context exists.
		action = (ItemAction) WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext()).getBean("/test/item");
		// Direct calls on the bean then run with the web application's class loader as the context
		// loader.
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader());
	}

	/**
	 * Keys for seeded rows, taken from the low digits of System.nanoTime.
	 */
	private static int unique() {
		// The remainder keeps the value under 1,000,000,000 so it fits an int; for example
		// 12345678901234 gives 678901234. It is negative when nanoTime is.
		return (int) (System.nanoTime() % 1000000000);
	}

	/** Asserts that the parts stand in the text in this order. */
	private static void assertInOrder(String text, String... parts) {
		// Index in text where the search for the next part starts.
		int at = 0;
		for (String part : parts) {
			// Searching from the end of the previous match means parts cannot overlap and a part
			// listed twice, such as "<fieldset", must occur twice.
			int found = text.indexOf(part, at);
			assertTrue(part + " after " + at + " in " + text, found >= 0);
			// For text "abab" and parts "ab", "ab": the first is found at 0, at becomes 2, and the
			// second is found at 2.
			at = found + part.length();
		}
	}

	@Test
	public void augmentedFieldsOnTheForm() throws Exception {
		// The menu code is numeric; its menu_variable is what the request and the field rights
		// use.
		int menu = unique();
		String menuVar = "aug" + menu;
		db.update("insert into usmdba.usm_menu (menu_code, menu_variable) values (?, ?)", menu, menuVar);
		int user = unique();
		// The login "u" plus the code is what the load URL passes as login.
		db.update("insert into stubs.usm_user (user_code, login) values (?, ?)", user, "u" + user);
		// WEIGHT may be seen, not changed; SECRET may not be seen; COLOR has no restriction
		db.update("insert into stubs.usm_field_security (menu_var, user_code, field_name, can_display, can_modify)"
				+ " values (?, ?, 'WEIGHT', '1', '0'), (?, ?, 'SECRET', '0', '0')", menuVar, "" + user, menuVar, "" + user);
		// One augmentation config per type for the same menu; the augType request parameter picks
		// which one the screen renders.
		for (String type : new String[] { "1", "2", "3" }) {
			db.update("insert into stubs.usm_aug_menu_pref values (?, ?, ?)", menu, type, "<augconfig type='" + type + "'>"
					+ "<table divider='More'><dataSource>ITEM_EXT</dataSource><fields>"
					+ "<COLOR dataType='varchar' position='top' element='itemCode' rowIndex='1' colIndex='1' use='0' size='10' dbName='COL'><label>Colour</label></COLOR>"
					+ "<WEIGHT dataType='number' position='top' element='itemCode' rowIndex='1' colIndex='2' use='0' size='5'><label>Weight</label></WEIGHT>"
					+ "<SECRET dataType='date' position='btm' element='itemCode' rowIndex='1' colIndex='1' use='0' size='8'><label>Secret</label></SECRET>"
					+ "</fields></table></augconfig>");
		}
		// Ends in "augType=" so each check appends the type to load.
		String load = "/test/item.do?actionType=load&menuVar=" + menuVar + "&login=u" + user + "&augType=";
		// Expected fragments are matched literally, double spaces included, so any change in the
		// generated markup breaks the match.
		String colour = "<input type='text'  class='editElementBlur' id='COLOR' field='COLOR' mode='varchar' label='Colour'  dbName='COL'  isAugElt=\"true\" />";
		// WEIGHT may be displayed but not modified, so it is expected read-only with the
		// editElementBlurreadOnly class, an empty dbName and the number format attributes.
		String weight = "<input type='text'  class='editElementBlurreadOnly' id='WEIGHT' field='WEIGHT' mode='number' label='Weight'  dbName=''"
				+ "  readonly='true' nbFormat='##,###.###' allowNegative='true' isAugElt=\"true\" />";
		// SECRET may not be displayed, so only its label is expected, inside a row or cell hidden
		// with display:none.
		String secret = "<label class='labelm' >Secret</label>";
		// The %s slots take the field name and an extra style; the read-only WEIGHT gets "
		// ;display:none", so its popup button is hidden.
		String button = "<input type=\"button\" isAugPopupBtn=\"true\" forField='%s'  style=\"background-image:"
				+ " url('/common/components/form/img/connect_to_database.png')%s\" />";
		// "1": fields in rows with their popup buttons (hidden for a read-only field) in a fieldset
		assertInOrder(get(load + "1").text(), "<form name=\"itemForm\"", "<fieldset", "type=\"1\"", colour, String.format(button, "COLOR", ""),
				weight, String.format(button, "WEIGHT", " ;display:none"), "</fieldset>", "<input type=\"text\" name=\"itemCode\"/>",
				"<fieldset", "<tr style=\"display:none\" ><td>" + secret, "</fieldset></form>");
		// "2": a grid of rowIndex, colIndex under the divider
		assertInOrder(get(load + "2").text(), "<form", "More</TD>", "type=\"2\"", "<TR><TD><label class='labelm' >Colour</label></TD><TD>" + colour
				+ "</TD><TD><label class='labelm' >Weight</label></TD><TD>" + weight + "</TD></TR>", "name=\"itemCode\"",
				"More</TD>", "<TR><TD style=\"display:none\" >" + secret + "</TD><TD style=\"display:none\" >", "</form>");
		// any other type: plain rows
		String plain = get(load + "3").text();
		// Type "3" wraps the fields in the augTbl table carrying the dataSource and type
		// attributes.
		assertInOrder(plain, "<form", "<table CELLPADDING=\"2\" CELLSPACING=\"2\" id=\"augTbl\" dataSource=\"ITEM_EXT\" type=\"3\"  >", colour, weight,
				"name=\"itemCode\"", "<tr style=\"display:none\" ><td>" + secret, "</table></form>");
		// Type "3" renders neither popup buttons nor fieldsets.
		assertFalse(plain.contains("isAugPopupBtn") || plain.contains("fieldset"));
	}

	@Test
	public void augmentationOfIndentedXml() throws Exception {
		// A form on its own, outside any request, to check the parsing of fieldsXML.
		BaseForm form = new BaseForm();
		// Newlines and indentation between the elements must not become fields.
		form.setFieldsXML("<augconfig type='1'>\n  <table><dataSource>ITEM_EXT</dataSource>\n    <fields>\n"
				+ "      <COLOR dataType='varchar' position='top' element='itemCode' rowIndex='1' colIndex='1' use='0' size='10'/>\n"
				+ "    </fields>\n  </table>\n</augconfig>");
		// Only COLOR is kept under "top"; the whitespace text nodes are ignored.
		assertEquals("[COLOR]", form.getAugEltsMap().get("top").keySet().toString());
	}

	@Test
	public void externalFieldsAndHooks() throws Exception {
		BaseForm form = new BaseForm();
		// A dp config with one screen event and two fields of table ACC, one placed after the
		// element amount and one at the top.
		form.setDpXML("<dp><screenEvents><onLoad><js>init</js></onLoad></screenEvents><table name='ACC'><fields>"
				+ "<code position='after' element='amount' type='varchar' isPK='true' value='7'><label>Code</label>"
				+ "<attributes><size>4</size></attributes><events><change>check()</change></events></code>"
				+ "<note position='top' type='number'><label>Note</label></note></fields></table></dp>");
		// Screen events map the event name to its handler kind and value.
		assertEquals(Collections.singletonMap("js", "init"), form.getExtScreenEvts().get("onLoad"));
		// An "after" field is keyed by position and element joined with "-", and its name is
		// upper-cased and qualified by the table.
		assertEquals(Collections.singletonMap("ACC.CODE", "CODE"), form.getExternalElts().get("after-amount"));
		assertEquals(Collections.singletonMap("ACC.NOTE", "NOTE"), form.getExternalElts().get("top"));
		Map<String, String> code = new HashMap<String, String>();
		code.put("label", "Code");
		code.put("type", "varchar");
		code.put("size", "4");
		code.put("change", "check()");
		// allFieldsDetails flattens label, type, the attributes and the events of a field into one
		// map.
		assertEquals(code, ((Map) form.getExternalElts().get("allFieldsDetails")).get("ACC.CODE"));
		Map<String, Object> group = new HashMap<String, Object>();
		// The isPK field goes into pkFields with its value; the other fields go into eltMap with
		// their type.
		group.put("pkFields", Collections.singletonMap("CODE", "7"));
		group.put("eltMap", Collections.singletonMap("NOTE", "number"));
		assertEquals(group, form.getExternalGrps().get("ACC"));
		// the hooks of the application's action, with ssexternal.enableDP on
		ActionMapping mapping = (ActionMapping) ((ModuleConfig) webapp.getServletContext().getAttribute(Globals.MODULE_KEY))
				.findActionConfig("/test/item");
		// Statements given to the form for the action's hooks to run.
		String[] stmts = { "update acc set code = 7" };
		form.setExternalStmts(stmts);
		// findForward resolves "success" of the /test/item mapping to the test page.
		assertEquals("/test/item.jsp", action.findForward(mapping, "success", "items", form).getPath());
		// assertSame checks that the very array set on the form reached the action, not a copy.
		assertSame(stmts, action.executedStmts);
		// The hook leaves this notification on the form, built from the "items" argument.
		assertEquals("preferences of items", form.getNotification());
	}

	@Test
	public void agGridServerSideRows() throws Exception {
		// allCols is set beforehand because prepareAGGridParams rewrites it.
		GridParamsSCImpl sc = new GridParamsSCImpl();
		// allCols lists id plus placeholder columns for country, price and name.
		sc.setAllCols("id, '' country , 0 price , '' name ");
		// Rows 100 to 200, grouped by country then year with one key for country, summed price,
		// five filters and two sorts.
		action.prepareAGGridParams("{\"startRow\":100,\"endRow\":200,"
				+ "\"rowGroupCols\":[{\"id\":\"country\",\"field\":\"country\"},{\"id\":\"year\",\"field\":\"year\"}],"
				+ "\"valueCols\":[{\"id\":\"price\",\"field\":\"price\",\"aggFunc\":\"sum\"}],\"pivotCols\":[],\"pivotMode\":false,"
				+ "\"groupKeys\":[\"O'Hara (3)\"],\"filterModel\":{"
				+ "\"name\":{\"filterType\":\"text\",\"type\":\"contains\",\"filter\":\"o'b\"},"
				+ "\"qty\":{\"filterType\":\"number\",\"type\":\"inRange\",\"filter\":1,\"filterTo\":5},"
				+ "\"made\":{\"filterType\":\"date\",\"type\":\"inRange\",\"dateFrom\":\"2020-01-31 00:00:00\",\"dateTo\":\"\"},"
				+ "\"sold\":{\"filterType\":\"date\",\"type\":\"greaterThan\",\"dateFrom\":\"2021-02-01 00:00:00\",\"dateTo\":null},"
				+ "\"kind\":{\"filterType\":\"set\",\"type\":\"in\",\"filter\":\"'A','B'\"}},"
				+ "\"sortModel\":[{\"colId\":\"year\",\"sort\":\"desc\"},{\"colId\":\"name\",\"sort\":\"asc\"}]}", sc);
		// the second group's rows of the first group's value; only the group columns sort; the range of no end date is left out
		assertEquals(Arrays.asList("true", null, "false", "country = 'O''Hara'", "country,year|| ' (' || cnt_group || ')'",
				"country,year|| ' (' || cnt_group || ')'year", "country,year", " count (1) over (partition by country,year) cnt_group",
				"nvl(sum (price) over (partition by country,year  ),0) price", "listagg('price'||':' || price , ',') within GROUP(ORDER BY 1)", "",
				" order by  year desc", " UPPER(name) LIKE UPPER('%o''b%') AND qty between 1 AND 5 AND sold > '01/02/2021' AND kind in ('A','B')",
				2, 100, "id, '' name "), Arrays.asList(sc.getIsGrouping(), sc.getIsGroupingPivotMode(), sc.getIsPivotMode(), sc.getGroupFilter(),
				sc.getGroupColumn(), sc.getGroupColumnAlias(), sc.getGroupColumnList(), sc.getGroupFunction(), sc.getPivotFunction(), sc.getPivotAgg(),
				sc.getPivotCols(), sc.getSortOrder(), sc.getWhereQuery(), sc.getFlipPage(), sc.getNbRec(), sc.getAllCols()));
		// Rows 0 to 50 in pivot mode, grouped by country, counting qty and pivoting on year then
		// kind.
		GridParamsSCImpl pivot = action.prepareAGGridParams("{\"startRow\":0,\"endRow\":50,\"rowGroupCols\":[{\"field\":\"country\"}],"
				+ "\"valueCols\":[{\"field\":\"qty\",\"aggFunc\":\"count\"}],\"pivotCols\":[{\"field\":\"year\"},{\"field\":\"kind\"}],"
				+ "\"pivotMode\":true,\"groupKeys\":[],\"filterModel\":{},\"sortModel\":[]}", new GridParamsSCImpl());
		// Pivot columns join in order as "year,kind", and listagg builds "year~kind~count
		// (qty):value" pairs, with 'Empty' for a null key; with no filter or sort both stay null,
		// and page 1 follows from rows 0 to 50.
		assertEquals(Arrays.asList("true", "true", "true", "", "nvl(count (DISTINCT qty) over (partition by country,year,kind ),0) qty",
				"listagg(nvl(year||'~'||kind||'','Empty')||'~'||'count (qty)'||':' || qty , ',') within GROUP(ORDER BY 1)", "year,kind", null, null, 1),
				Arrays.asList(pivot.getIsGrouping(), pivot.getIsGroupingPivotMode(), pivot.getIsPivotMode(), pivot.getGroupFilter(),
						pivot.getPivotFunction(), pivot.getPivotAgg(), pivot.getPivotCols(), pivot.getSortOrder(), pivot.getWhereQuery(), pivot.getFlipPage()));
		// A row as the pivot query returns it, its pivot values packed in propertyValue.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("country", "FR");
		row.put("propertyValue", "2020~A~count (qty):3,2021~B~count (qty):4.5");
		// the pivot values become columns of the row
		JSONObject result = new JSONObject(action.prepareAGGridResults(Arrays.asList(row), "true", 7));
		JSONObject pivotRow = result.getJSONArray("data").getJSONArray(0).getJSONObject(0);
		// "3" is read as 3.0, and propertyValue itself is removed from the row.
		assertEquals("FR|3.0|4.5|false", pivotRow.get("country") + "|" + pivotRow.getDouble("2020~A~count (qty)") + "|"
				+ pivotRow.getDouble("2021~B~count (qty)") + "|" + pivotRow.has("propertyValue"));
		// lastRowNb is the count passed in, 7.
		assertEquals(7, result.getInt("lastRowNb"));
		// The pivot keys are listed as secondary columns, in the order they appeared.
		assertEquals("[\"2020~A~count (qty)\",\"2021~B~count (qty)\"]", result.getJSONArray("secondaryColumns").toString());
		// With "false" the row is written as is, with an empty secondaryColumns list.
		assertEquals("{\"data\": [[{\"country\":\"FR\"}]], \"lastRowNb\":1, \"secondaryColumns\": []}",
				action.prepareAGGridResults(Arrays.asList(Collections.singletonMap("country", "FR")), "false", 1));
	}

	@Test
	public void dataTablesQueries() throws Exception {
		// Draw 3, rows 20 to 30, a search of "o'b", and an order by column index 1 then 0.
		GridParamsSCImpl sc = action.prepareDataTableParams("{\"draw\":3,\"start\":20,\"length\":10,\"search\":{\"value\":\"o'b\",\"regex\":false},"
				+ "\"columns\":[{\"data\":\"name\",\"searchable\":true,\"orderable\":true,\"search\":{\"value\":\"\",\"regex\":false}},"
				+ "{\"data\":\"qty\",\"searchable\":false,\"orderable\":true,\"search\":{\"value\":\"\",\"regex\":false}}],"
				+ "\"order\":[{\"column\":1,\"dir\":\"desc\"},{\"column\":0,\"dir\":\"asc\"}]}", new GridParamsSCImpl());
		// qty is not searchable, so only name is in the search; the column indexes map to their
		// data names, qty then name.
		assertEquals(Arrays.asList(" upper(name) like upper('%o''b%')", " order by qty desc , name asc", 10, 3),
				Arrays.asList(sc.getWhereQuery(), sc.getSortOrder(), sc.getNbRec(), sc.getDraw()));
		// The count passed in is written as both recordsTotal and recordsFiltered, and draw is
		// echoed from the request.
		assertEquals("{\"draw\": 3,\"recordsTotal\": 42,\"recordsFiltered\": 42,\"data\":[{\"name\":\"Bob\"}]}",
				action.prepareDataTableResults(Arrays.asList(Collections.singletonMap("name", "Bob")), 42, sc));
	}

	@Test
	public void gridRequestPartsPutInTheQueryKeepTheirForm() throws Exception {
		// The part of the AG Grid request shared by every refused case; each case appends its own
		// filters and sorts.
		String request = "{\"startRow\":0,\"endRow\":10,\"rowGroupCols\":[],\"valueCols\":[],\"pivotCols\":[],\"groupKeys\":[],";
		// Refused: a sort beyond asc or desc, an expression as a column id, and number or set
		// filters whose values are not numbers or quoted lists.
		String[] refused = { "\"filterModel\":{},\"sortModel\":[{\"colId\":\"name\",\"sort\":\"desc nulls first\"}]}",
				"\"filterModel\":{},\"sortModel\":[{\"colId\":\"length(name)\",\"sort\":\"asc\"}]}",
				"\"filterModel\":{\"length(name)\":{\"filterType\":\"text\",\"type\":\"contains\",\"filter\":\"a\"}},\"sortModel\":[]}",
				"\"filterModel\":{\"qty\":{\"filterType\":\"number\",\"type\":\"equals\",\"filter\":\"qty\"}},\"sortModel\":[]}",
				"\"filterModel\":{\"qty\":{\"filterType\":\"number\",\"type\":\"inRange\",\"filter\":1,\"filterTo\":\"qty\"}},\"sortModel\":[]}",
				"\"filterModel\":{\"kind\":{\"filterType\":\"set\",\"type\":\"in\",\"filter\":\"kind\"}},\"sortModel\":[]}" };
		// Each case must throw IllegalArgumentException; fail(json) names the case that got
		// through.
		for (String json : refused) {
			try {
				action.prepareAGGridParams(request + json, new GridParamsSCImpl());
				fail(json);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
		// The %s slots take the column data name and the sort direction.
		String columns = "{\"draw\":1,\"start\":0,\"length\":10,\"search\":{\"value\":\"a\"},\"columns\":[{\"data\":\"%s\",\"searchable\":true}],"
				+ "\"order\":[{\"column\":0,\"dir\":\"%s\"}]}";
		// Refused: an expression as a column name, and a direction beyond asc or desc.
		for (String json : new String[] { String.format(columns, "length(name)", "asc"), String.format(columns, "name", "asc nulls first") }) {
			try {
				action.prepareDataTableParams(json, new GridParamsSCImpl());
				fail(json);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}

	@Test
	public void dataTablesPageOfStart() throws Exception {
		// start 4 with length 4 is the second page.
		GridParamsSCImpl sc = action.prepareDataTableParams("{\"draw\":2,\"start\":4,\"length\":4,\"search\":{\"value\":\"\"},\"columns\":[]}",
				new GridParamsSCImpl());
		// The page is 2 and 4 rows are skipped.
		assertEquals("2|4", sc.getFlipPage() + "|" + sc.getRecToSkip());
	}

	@Test
	public void dataTablesWithoutOrderingKeepTheDefaultSort() throws Exception {
		// The sort order is set on the criteria before the call.
		GridParamsSCImpl sc = new GridParamsSCImpl();
		sc.setSortOrder(" order by code");
		// An empty order list must leave it unchanged.
		action.prepareDataTableParams("{\"draw\":1,\"start\":0,\"length\":10,\"search\":{\"value\":\"\"},\"columns\":[],\"order\":[]}", sc);
		assertEquals(" order by code", sc.getSortOrder());
	}

	@Test
	public void actionsChaining() throws Exception {
		// Three child menus under one parent, in action_order 1 to 3, each displayable by the
		// user.
		String parent = "chain" + unique();
		int user = unique();
		for (int i = 1; i <= 3; i++) {
			db.update("insert into stubs.usm_next_action (parent_menu_var, menu_var, action_order) values (?, ?, ?)", parent, parent + i, i);
			db.update("insert into stubs.usm_privilege (user_code, menu_var, can_display) values (?, ?, '1')", user, parent + i);
		}
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The session gives the user, and actionsChaining switches the feature on.
		request.getSession().setAttribute("userCode", "" + user);
		request.getSession().setAttribute("actionsChaining", "true");
		// the first menu starts the chain; the next one keeps what follows it
		action.applyActionsChaining(request, parent, parent + "1");
		// Starting at the first child gives every child as "menu~order;".
		assertEquals(parent + "1~1;" + parent + "2~2;" + parent + "3~3;", request.getAttribute("nextActionChaining"));
		action.applyActionsChaining(request, parent, parent + "2");
		// From the second child only the ones after it remain.
		assertEquals(parent + "3~3;", request.getAttribute("nextActionChaining"));
		// The session map keeps the current child and those after it.
		assertEquals(Arrays.asList(parent + "2~2", parent + "3~3"), ((Map) request.getSession().getAttribute("actionsChainingMap")).get("menuVarLst"));
	}

	@Test
	public void exceptionsToAlerts() throws Exception {
		// A language of its own, so only this test's dictionary row is found.
		String lang = "L" + unique();
		// The row translates the English database message for this language.
		db.update("insert into stubs.tns_dictionary values (?, 'softSuite', ?, 'Erreur de base')", lang,
				"Exception occurred at the level of the Database, please check with your Administrator");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("dictTNS", new DictionaryMgrBO(lang));
		BaseForm form = new BaseForm();
		// The four-argument form adds a JS event, shown as "[JSEvent:refresh();".
		action.handleException(form, new SoftSolException("done", SoftSolException.INFO), "refresh", null, request);
		action.handleException(form, new SoftSolException("careful", SoftSolException.WARNING), null, request);
		action.handleException(form, new SoftSolBOException("Code is used"), null, request);
		action.handleException(form, new SoftSolDAOException("ORA-00001", new SQLException("unique")), null, request);
		action.handleExceptionInfo(form, "Saved", null, request);
		action.handleExceptionWarning(form, "Check the dates", "focusDate", null, request);
		// only business messages are shown as they are; database errors get the translated generic message
		String application = "Exception occurred at the level of the Application, please check with your Administrator";
		// INFO and WARNING exceptions are shown with the generic Application message, not their
		// own text; handleExceptionInfo keeps "Saved" as given.
		assertEquals(Arrays.asList(application + "[JSEvent:refresh();", "Saved"), list(form.getInfoAlerts()));
		assertEquals(Arrays.asList(application, "Check the dates[JSEvent:focusDate();"), list(form.getAlert()));
		// A BO message is shown as is; the DAO error gets the translated database message.
		assertEquals(Arrays.asList("Code is used", "Erreur de base"), list(form.getErrAlerts()));
		// The generic message is taken from the nested BO exception, "inner", not from the outer
		// "outer".
		assertEquals("inner", action.getExceptionGenericMessage(request, new SoftSolException("outer", new SoftSolBOException("inner"))));
	}

	/**
	 * Drains an iterator into a list so alerts compare with assertEquals.
	 */
	private static ArrayList<Object> list(Iterator<?> it) {
		ArrayList<Object> l = new ArrayList<Object>();
		while (it.hasNext()) {
			l.add(it.next());
		}
		return l;
	}

	@Test
	public void criteriaAndUserName() throws Exception {
		DefaultGridForm form = new DefaultGridForm();
		form.setNbRec(20);
		form.setWhereQuery("( ( name = 'x' ) )");
		GridParamsSCImpl sc = new GridParamsSCImpl();
		// copyProperties returns the names of the properties it copied.
		assertTrue(action.copyProperties(sc, form, Locale.FRANCE).containsAll(Arrays.asList("nbRec", "whereQuery")));
		// The int 20 is joined to the where clause, giving "20( ( name = 'x' ) )".
		assertEquals(20 + "( ( name = 'x' ) )", sc.getNbRec() + sc.getWhereQuery());
		int user = unique();
		// ref_supp_user '1' marks this user as a reference supplier.
		db.update("insert into stubs.usm_user (user_code, login, full_name, ref_supp_user) values (?, ?, 'Ann Lee', '1')", user, "u" + user);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The session identifies the user by login under RemoteUser.
		request.getSession().setAttribute("RemoteUser", "u" + user);
		request.getSession().setAttribute("refSuppUser", "true");
		// With refSuppUser "true" the supplier's full name is found.
		assertEquals("Ann Lee", action.getUserName(request));
		// the user of that login is a reference supplier, not an internal user
		request.getSession().setAttribute("refSuppUser", "false");
		// With "false" no name is found for that login.
		assertEquals(null, action.getUserName(request));
	}
}
