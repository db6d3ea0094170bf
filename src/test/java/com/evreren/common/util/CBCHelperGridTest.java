package com.evreren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.evreren.tns.bo.util.DictionaryMgrBO;
import com.evreren.common.vo.CommonFormatCO;
import com.evreren.common.vo.CommonFormatVO;
import com.evreren.common.vo.GridParamsSCImpl;
import com.evreren.common.web.grid.CSVGridActionInt;

import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.HighChartData;
import evreren.common.HighChartValues;
import evreren.server.JndiDataSource;
import stubs.SignInFilter;

public class CBCHelperGridTest {

	/** Multi-selection, two labels over text, number and date, a secured nested column and an image. */
	static final String HEADS = "<Grid tblVarName='g1' groupSepa=',' decimalSepa='.' dateMask='yyyy-MM-dd' toolBar='r'>"
			+ "<EltHeads id='multiSelection' type='Chk'><c>x</c></EltHeads>"
			+ "<Label value='Sales' id='L1'><Label value='Sub' id='L2'>"
			+ "<EltHeads id='name' type='S' property='name'><c>Name</c></EltHeads>"
			+ "<EltHeads id='amount' type='N' nbFormat='#,##0.00' roundNumber='trunc' nbFormatType='money' property='amount'><c>Amount</c></EltHeads>"
			+ "</Label><EltHeads id='day' type='D' property='day'><c>Day</c></EltHeads></Label>"
			+ "<EltHeads id='owner' type='S' property='owner.name' menuVar='MNU_GRID' userCode='U_GRID'><c>Owner</c></EltHeads>"
			+ "<EltHeads id='pic' type='img' property='pic'><c>Pic</c></EltHeads></Grid>";

	static List<Item> body() {
		Item a1 = new Item("A1", "Tea", 12345678.987, new GregorianCalendar(2024, 0, 15).getTime(), "x.png");
		a1.setOwner(new Item("O1", "Ann", null, null, null));
		return Arrays.asList(a1, new Item("A2", null, -3.0, null, null));
	}

	static final List<Item> FOOTER = Arrays.asList(new Item("F", null, 1231.5, null, "t.png"));

	/** Selects A1, marks rows modified and gives the name cells their own value. */
	static final CBCGridHandler HANDLER = new CBCGridHandler() {
		public CellData getRowAttributes(Object data) {
			CellData row = new CellData();
			row.setRowIcon(CellData.MODIFY_ICON);
			row.setIsmultiSelectionChecked("A1".equals(((Item) data).getCode()));
			return row;
		}
		public CellData getCellAttributes(String colId, Object data) {
			CellData cell = new CellData();
			if ("name".equals(colId))
				cell.setValue("H-" + ((Item) data).getCode());
			return cell;
		}
	};

	/** The menus MNU_TOP &gt; MNU_GRID, CSV export logging on, and the secured owner column. */
	@BeforeClass
	public static void database() throws Exception {
		try (Connection con = JndiDataSource.bind().getConnection()) {
			con.createStatement().executeUpdate("insert into stubs.usm_field_security values ('MNU_GRID', 'U_GRID', 'owner.name', '0')"
					+ " on conflict do nothing");
			con.createStatement().executeUpdate("insert into usmdba.usm_menu values (95001, 'MNU_TOP', 'Top', null, '0'),"
					+ " (95002, 'MNU_GRID', 'Grid screen', 95001, '0') on conflict do nothing");
			con.createStatement().executeUpdate("insert into usmdba.usm_menu values (95000, 'logCSVExport', 'CSV export log', null, '1')"
					+ " on conflict (menu_variable) do update set menu_managed = '1'");
		}
	}

	/** A session of its own with its row in the user log (the sign-in's part). */
	static MockHttpSession signedIn(String user) throws Exception {
		MockHttpSession session = new MockHttpSession(null, UUID.randomUUID().toString());
		session.setAttribute("RemoteUser", user);
		try (Connection con = JndiDataSource.bind().getConnection(); PreparedStatement ps = con.prepareStatement("insert into usmdba.usm_user_log"
				+ " select coalesce(max(log_id), 0) + 1, ?, ? from usmdba.usm_user_log")) {
			ps.setString(1, user);
			ps.setString(2, session.getId());
			ps.executeUpdate();
		}
		return session;
	}

	/** @return type|menu code|decoded hint of each audit row of the session */
	static List<String> auditRows(MockHttpSession session) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection con = JndiDataSource.bind().getConnection(); PreparedStatement ps = con.prepareStatement("select operation_type,"
				+ " operation_process, operation_hint from usmdba.usm_user_log_details d join usmdba.usm_user_log l"
				+ " on l.log_id = d.log_id where l.server_session_id = ? order by log_d_id")) {
			ps.setString(1, session.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				rows.add(rs.getInt(1) + "|" + rs.getInt(2) + "|" + new String(Base64.getMimeDecoder().decode(rs.getString(3)), "UTF-8"));
		}
		return rows;
	}

	static MockHttpServletRequest request(String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("xHeads", HEADS);
		for (int i = 0; i < params.length; i += 2)
			request.setParameter(params[i], params[i + 1]);
		return request;
	}

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static String xpath(Document doc, String expr) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expr, doc);
	}

	@Test
	public void gridBodyAndFooterWithHeadsSecurityAndColours() throws Exception {
		MockHttpServletRequest request = request();
		CommonFormatVO negative = new CommonFormatVO();
		negative.setCondition("<");
		negative.setValue("0");
		negative.setConditionColor("red");
		CommonFormatCO money = new CommonFormatCO();
		money.setDefaultColor("blue");
		money.setListCondition(Arrays.asList(negative));
		Map<String, CommonFormatCO> formats = new HashMap<String, CommonFormatCO>();
		formats.put("money", money);
		request.getSession().setAttribute("userNbFormats", formats);
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request, response, body(), FOOTER, 7, HANDLER);

		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		Document doc = parse(response.getContentAsString());
		assertEquals("7|3|Sales", xpath(doc, "concat(/LstRoot/LstNbRows/EltNbRows, '|', count(//thead/tr), '|', //TD[@colId='L1'])"));
		assertEquals("owner_COL", xpath(doc, "//TD[@class='invsblFldSt']//td[@colId='owner']/@id"));
		assertEquals("1|invsblFldSt|Ann", xpath(doc, "concat(count(//col[@class='invsblFldSt']), '|', //td[@id='0_RID_owner']/@class, '|', //td[@id='0_RID_owner'])"));
		assertEquals("0_RID|true|/|H-A1", xpath(doc, "concat(//tbody/@selectedRows, '|', //td[@id='0_RID_multiSelection']/input/@CHECKED, '|',"
				+ " //tr[@id='0_RID']/th, '|', //td[@id='0_RID_name'])"));
		assertEquals("color:blue;|12,345,678.98|color:red;|-3.00|2024-01-15", xpath(doc, "concat(//td[@id='0_RID_amount']/@style, '|',"
				+ " //td[@id='0_RID_amount'], '|', //td[@id='1_RID_amount']/@style, '|', //td[@id='1_RID_amount'], '|', //td[@id='0_RID_day'])"));
		assertEquals("g1.showImg(this)|0|\u00a0", xpath(doc, "concat(//td[@id='0_RID_pic']/img/@onclick, '|', count(//tfoot//img), '|', //td[@id='0_FRID_pic'])"));

		response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("loadHeads", "false"), response, body(), null, 2);
		doc = parse(response.getContentAsString());
		assertEquals("0|0|2|Tea", xpath(doc, "concat(count(//thead), '|', count(//tfoot), '|', count(//tbody/tr), '|', //td[@id='0_RID_name'])"));

		response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("isForLkp", "true"), response, body(), null, 2, HANDLER);
		doc = parse(response.getContentAsString());
		assertEquals("2|12,345,678.98|2024-01-15|H-A2", xpath(doc, "concat(count(/table/tr), '|', /table/tr[1]/td[2], '|', /table/tr[1]/td[3], '|', /table/tr[2]/td[1])"));
	}

	@Test
	public void lookupGridWithoutCellData() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("isForLkp", "true"), response, body(), null, 2, new CBCGridHandler() {
			public CellData getRowAttributes(Object data) {
				return null;
			}
			public CellData getCellAttributes(String colId, Object data) {
				return null;
			}
		});
		Document doc = parse(response.getContentAsString());
		assertEquals("2|Tea|12,345,678.98", xpath(doc, "concat(count(/table/tr), '|', /table/tr[1]/td[1], '|', /table/tr[1]/td[2])"));
	}

	@Test
	public void rotatedGridEscapesText() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("isRotated", "true"), response, Arrays.asList(new Item("A1", "Pen & <ink>", 1.0, null, null)), null, 1);
		Document doc = parse(response.getContentAsString());
		assertEquals("Pen\u00a0&\u00a0<ink>", xpath(doc, "//tbody/tr[@id='nameBODY']/td[1]"));
	}

	@Test
	public void numberColoursOfTheSignedInUser() throws Exception {
		MockHttpServletRequest request = request("xHeads", "<Grid groupSepa=',' decimalSepa='.'><EltHeads id='amount' type='N' nbFormat='#,##0.00' nbFormatType='amount'"
				+ " property='amount'><c>Amount</c></EltHeads></Grid>", "login", "admin");
		SignInFilter signIn = new SignInFilter();
		signIn.init(new MockFilterConfig());
		signIn.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request, response, body(), null, 2);
		Document doc = parse(response.getContentAsString());
		assertEquals("color:black;|color:red;", xpath(doc, "concat(//td[@id='0_RID_amount']/@style, '|', //td[@id='1_RID_amount']/@style)"));
	}

	@Test
	public void rotatedGridUsesTheHandler() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("isRotated", "true"), response, body(), FOOTER, 2, HANDLER);
		Document doc = parse(response.getContentAsString());
		assertEquals("3|2", xpath(doc, "concat(//thead[@class='rotateTableHead']//TD[@colId='L1']/@rowspan, '|', //TD[@colId='L2']/@rowspan)"));
		assertEquals("H-A1|H-A2|12,345,678.98", xpath(doc, "concat(//tbody/tr[@id='nameBODY']/td[1], '|', //tbody/tr[@id='nameBODY']/td[2], '|',"
				+ " //tbody/tr[@id='amountBODY']/td[1])"));
		assertEquals("H-F|0|1", xpath(doc, "concat(//tfoot/tr[@id='nameBODY']/td, '|', count(//tfoot//img), '|', count(//tfoot/tr[@id='picBODY']/td))"));
	}

	@Test
	public void olapRows() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printOlapXHTML(request("parentColor", "0"), response, body(), HANDLER);
		String xml = response.getContentAsString();
		assertTrue(xml, xml.startsWith("<LstRoot><OlapData><tbody "));
		assertFalse(xml, xml.contains("renderOlap"));
		assertEquals("2|H-A2", xpath(parse(xml), "concat(count(/LstRoot/OlapData/tbody/tr), '|', //td[@id='1_RID_name'])"));
	}

	/** Gives the rows A3 and P2 their date as text (dd/MM/yyyy). */
	static final CBCGridHandler TEXT_DATES = new CBCGridHandler() {
		public CellData getRowAttributes(Object data) {
			return null;
		}
		public CellData getCellAttributes(String colId, Object data) {
			CellData cell = new CellData();
			if ("day".equals(colId) && Arrays.asList("A3", "P2").contains(((Item) data).getCode()))
				cell.setValue("03/02/2021");
			return cell;
		}
	};

	@Test
	public void xlsxExportWithAuditRow() throws Exception {
		MockHttpServletRequest request = request("xHeads", URLEncoder.encode(HEADS, "UTF-8"), "gridName", "g1", "menuVariable", "MNU_GRID");
		request.setSession(signedIn("bob"));
		List<Item> rows = new ArrayList<Item>(body());
		rows.add(new Item("A3", "Text date", 5.0, null, null));
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridCSV(request, response, rows, FOOTER, TEXT_DATES);

		assertEquals("attachment; filename=\"ExportGridCSV.xlsx\"", response.getHeader("Content-Disposition"));
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("ExportGridCSV");
		assertEquals("Name|Amount|Day|Owner|Pic", row(sheet, 0));
		assertEquals("Tea|1.234567898E7|2024-01-15|Ann|x.png", row(sheet, 1));
		assertEquals(Cell.CELL_TYPE_NUMERIC, sheet.getRow(1).getCell(1).getCellType());
		assertEquals("Text date|5.0|2021-02-03||", row(sheet, 3));
		assertEquals("|1231.5|||t.png", row(sheet, 4));
		assertFalse(new File("target/repository/downloads/ExportGridCSV.xlsx").exists());
		assertEquals(Arrays.asList("10|95002|User bob had made an export CSV Request on the Grid g1"), auditRows((MockHttpSession) request.getSession()));
	}

	static String row(Sheet sheet, int index) {
		StringBuilder text = new StringBuilder();
		for (Cell cell : sheet.getRow(index))
			text.append(text.length() == 0 && cell.getColumnIndex() == 0 ? "" : "|").append(cell);
		return text.toString();
	}

	@Test
	public void pagedExportToTheTempFile() throws Exception {
		final GridParamsSCImpl sc = new GridParamsSCImpl();
		final List<Item> all = new ArrayList<Item>();
		for (int i = 0; i < 5; i++)
			all.add(new Item("P" + i, "n" + i, i * 1.5, new GregorianCalendar(2024, 0, 1 + i).getTime(), null));
		CSVGridActionInt action = new CSVGridActionInt() {
			public Collection getGridRecordsForCSV() {
				int from = Math.min(sc.getRecToSkip(), all.size());
				return new ArrayList<Item>(all.subList(from, Math.min(from + sc.getNbRec(), all.size())));
			}
		};
		MockHttpServletRequest request = request("xHeads", URLEncoder.encode(HEADS, "UTF-8"));
		request.getSession().setAttribute("userCode", "U_PAGED");
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridCSV(request, response, action, sc, 5, 2, TEXT_DATES);

		String text = new String(Files.readAllBytes(new File("target/repository/export_U_PAGED.temp").toPath()), "UTF-8");
		assertTrue(text, text.startsWith(" <tr><TD align='center' colspan='1' nowrap='false' >Sales</TD>"));
		assertEquals(5, text.split("<td class='strNb'>n").length - 1);
		assertTrue(text, text.contains("<tr><td class='strNb'>n4</td><td align='right' style='mso-number-format:\\#\\,\\#\\#0.00\\;-\\#\\,\\#\\#0.00\\;0.00'>"
				+ "6.00</td><td align='right' style='mso-number-format:yyyy-mm-dd'>=45296</td>"));
		assertTrue(text, text.contains("<td class='strNb'>n2</td><td align='right' style='mso-number-format:\\#\\,\\#\\#0.00\\;-\\#\\,\\#\\#0.00\\;0.00'>"
				+ "3.00</td><td align='right' style='mso-number-format:yyyy-mm-dd'>=44230</td>"));
		assertEquals(3, sc.getFlipPage());
		assertEquals(0, response.getContentAsByteArray().length);
	}

	@Test
	public void pagedExportGivesDateTimeCellsOneStyle() throws Exception {
		CSVGridActionInt action = new CSVGridActionInt() {
			public Collection getGridRecordsForCSV() {
				return body();
			}
		};
		MockHttpServletRequest request = request("xHeads", URLEncoder.encode("<Grid dateMask='yyyy-MM-dd'>"
				+ "<EltHeads id='day' type='DT' property='day'><c>Day</c></EltHeads></Grid>", "UTF-8"));
		request.getSession().setAttribute("userCode", "U_PAGED_DT");
		CBCHelper.printGridCSV(request, new MockHttpServletResponse(), action, new GridParamsSCImpl(), 2, 2, null);

		String text = new String(Files.readAllBytes(new File("target/repository/export_U_PAGED_DT.temp").toPath()), "UTF-8");
		assertTrue(text, text.contains("<td align='right' style='width:150px;mso-number-format:yyyy-mm-dd\\ hh\\:mm'>=(453060/10)</td>"));
	}

	@Test
	public void gridChartScriptWithAndWithoutRotation() throws Exception {
		MockHttpServletRequest request = request("xHeads", "<Grid><EltHeads id='c' property='code'><c>Code</c></EltHeads>"
				+ "<EltHeads id='a' property='amount'><c>Amount</c></EltHeads></Grid>", "horizontal", "c", "vertical", "a");
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridChart(request, response, body());
		String page = response.getContentAsString();
		assertTrue(page, page.contains("type:'linear',labels: { formatter: function(){return chartCategories[this.value]}}},"));
		HashMap chartAtt = new HashMap();
		chartAtt.put("chartId", "r2");
		String html = CBCHelper.getHighChartHTML(chartAtt, "code", new String[] { "amount" }, Arrays.asList(new Object[] { "code", "amount" },
				new Object[] { "A1", 3 }));
		assertTrue(html, html.contains("labels: {rotation:-30,align:'right', formatter: function(){return chartCategories[this.value]}}},"));
	}

	@Test
	public void charts() throws Exception {
		try (Connection con = JndiDataSource.bind().getConnection()) {
			con.createStatement().executeUpdate("insert into stubs.tns_dictionary values ('T5', 'softSuite', 'show legend', 'Legend')"
					+ " on conflict (lang, menu_var, tns_key) do update set tns_text = excluded.tns_text");
		}
		MockHttpServletRequest request = request("xHeads", "<Grid><EltHeads id='c' property='code'><c>Code</c></EltHeads>"
				+ "<EltHeads id='a' property='amount'><c>Amount</c></EltHeads><EltHeads id='q' property='qty'><c>Qty</c></EltHeads></Grid>",
				"horizontal", "c", "title", "Sales 'Q1'");
		request.addParameter("vertical", new String[] { "a", "q" });
		request.getSession().setAttribute("dictTNS", new DictionaryMgrBO("T5"));
		List<Item> rows = body();
		rows.get(0).setQty(4);
		rows.get(1).setQty(0);
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridChart(request, response, rows);
		String page = response.getContentAsString();
		assertEquals("text/html;charset=UTF-8", response.getContentType());
		assertTrue(page, page.startsWith("<html><head><title>Exported Chart</title>") && page.endsWith("</body></html>"));
		assertTrue(page, page.contains("var showLegend = 'Legend';") && page.contains("title: {text: 'Sales \\u0027Q1\\u0027'}"));
		assertTrue(page, page.contains("series: [{name:'a',data:[1.2345678987E7,-3.0]},{name:'q',data:[4,0]}]}});\nvar chartCategories = ['A1','A2'];"));

		HashMap chartAtt = new HashMap();
		chartAtt.put("type", "ring");
		chartAtt.put("chartId", "r1");
		String html = CBCHelper.getHighChartHTML(chartAtt, "region", new String[] { "sales" },
				Arrays.asList(new Object[] { "region", "sales" }, new Object[] { "East", 3 }, new Object[] { "West", 5 }));
		assertTrue(html, html.contains("chart: {renderTo: 'container_r1',defaultSeriesType: 'pie',zoomType:'xy'}")
				&& html.contains("pie:{innerSize:'60%'}") && html.contains("series: [{name:'sales',data:[{name:'East', y:3},{name:'West', y:5}]}]"));
		assertEquals("", CBCHelper.getHighChartHTML(chartAtt, "region", new String[] { "sales" }, new ArrayList()));

		assertTrue(CBCHelper.getChartLibs().startsWith("\n<script>var showLegend='show legend', hideLegend='hide legend'"));
		request.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.3.6)");
		assertTrue(CBCHelper.getChartLibs(request).startsWith("\n<script>\n</script>\n\n<script type='text/javascript'>var showLegend = 'Legend'"));

		HighChartValues point = new HighChartValues();
		point.setSerieName("S9");
		point.setCategoryName("Jan");
		point.setValue("3");
		request.setParameter("highChartId", "c9");
		response = new MockHttpServletResponse();
		CBCHelper.printHighChartXHTML(Arrays.asList(new HighChartData("S9")), Arrays.asList(point), request, response);
		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("\nvar c9_categories = ['Jan']"));
	}

	@Test
	public void chartSeriesOfTextOrNoValueGiveNoPoint() throws Exception {
		MockHttpServletRequest request = request("xHeads", "<Grid><EltHeads id='c' property='code'><c>Code</c></EltHeads>"
				+ "<EltHeads id='n' property='name'><c>Name</c></EltHeads></Grid>", "horizontal", "c", "vertical", "n");
		List<Item> rows = body();
		rows.get(0).setName("Tea 'green'");
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridChart(request, response, rows);
		String page = response.getContentAsString();
		assertTrue(page, page.contains("series: [{name:'n',data:[null,null]}]}});\nvar chartCategories = ['A1','A2'];"));

		HashMap chartAtt = new HashMap();
		chartAtt.put("type", "pie");
		String html = CBCHelper.getHighChartHTML(chartAtt, "region", new String[] { "sales" }, Arrays.asList(new Object[] { "region", "sales" },
				new Object[] { "East", "n/a 'x'" }, new Object[] { "West", null }, new Object[] { "North", "2.5" }));
		assertTrue(html, html.contains("data:[{name:'East', y:null},{name:'West', y:null},{name:'North', y:2.5}]"));
	}

	@Test
	public void xlsxExportReadsTheDecimalCommaOfItsGrid() throws Exception {
		MockHttpServletRequest request = request("xHeads", URLEncoder.encode("<Grid groupSepa='.' decimalSepa=','><EltHeads id='amount' type='N'"
				+ " nbFormat='#,##0.00' property='amount'><c>Amount</c></EltHeads></Grid>", "UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridCSV(request, response, Arrays.asList(new Item("A1", null, 1234.5, null, null)), null, null);
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("ExportGridCSV");
		assertEquals(1234.5, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
	}

	/** The first export streams its file only once a second one has finished. */
	@Test(timeout = 30000)
	public void xlsxExportsAtTheSameTimeKeepTheirRows() throws Exception {
		final CountDownLatch streaming = new CountDownLatch(1), secondDone = new CountDownLatch(1);
		final MockHttpServletResponse first = new MockHttpServletResponse() {
			public ServletOutputStream getOutputStream() {
				streaming.countDown();
				try {
					secondDone.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.getOutputStream();
			}
		};
		final String heads = URLEncoder.encode(HEADS, "UTF-8");
		Thread thread = new Thread(() -> CBCHelper.printGridCSV(request("xHeads", heads), first, Arrays.asList(new Item("A1", "first", 1.0, null, null)), null, null));
		thread.start();
		streaming.await();
		MockHttpServletResponse second = new MockHttpServletResponse();
		CBCHelper.printGridCSV(request("xHeads", heads), second, Arrays.asList(new Item("A2", "second", 2.0, null, null)), null, null);
		secondDone.countDown();
		thread.join();
		assertEquals("second", row(new XSSFWorkbook(new ByteArrayInputStream(second.getContentAsByteArray())).getSheet("ExportGridCSV"), 1).split("\\|")[0]);
		assertEquals("first", row(new XSSFWorkbook(new ByteArrayInputStream(first.getContentAsByteArray())).getSheet("ExportGridCSV"), 1).split("\\|")[0]);
	}

	/** Three records where five were counted, and the first one's date text does not read as a date. */
	@Test(timeout = 30000)
	public void pagedExportEndsOnAnEmptyPageAndKeepsTheRowsAfterAFailingOne() throws Exception {
		final GridParamsSCImpl sc = new GridParamsSCImpl();
		final List<Item> all = Arrays.asList(new Item("P0", "n0", 1.0, null, null), new Item("P1", "n1", 2.0, null, null), new Item("P2", "n2", 3.0, null, null));
		CSVGridActionInt action = () -> new ArrayList<Item>(all.subList(Math.min(sc.getRecToSkip(), 3), Math.min(sc.getRecToSkip() + 2, 3)));
		MockHttpServletRequest request = request("xHeads", URLEncoder.encode(HEADS, "UTF-8"));
		request.getSession().setAttribute("userCode", "U_PAGED_SHORT");
		CBCHelper.printGridCSV(request, new MockHttpServletResponse(), action, sc, 5, 2, new CBCGridHandler() {
			public CellData getRowAttributes(Object data) {
				return null;
			}
			public CellData getCellAttributes(String colId, Object data) {
				CellData cell = new CellData();
				if ("day".equals(colId) && "P0".equals(((Item) data).getCode()))
					cell.setValue("2021-02-03");
				return cell;
			}
		});

		String text = new String(Files.readAllBytes(new File("target/repository/export_U_PAGED_SHORT.temp").toPath()), "UTF-8");
		assertTrue(text, text.startsWith(" ") && !text.contains(">n0<") && text.contains(">n1<") && text.contains(">n2<"));
	}

	/** A dynamic day, an amount with an indicator and a whole amount, both truncated, and a name. */
	static final String DYN_HEADS = "<Grid tblVarName='g2' dateMask='yyyy-MM-dd' groupSepa=',' decimalSepa='.'>"
			+ "<EltHeads id='day' type='DYN' property='day'><c>Day</c></EltHeads>"
			+ "<EltHeads id='amount' type='N' nbFormat='#,##0.00' roundNumber='trunc' numIndicator='0' property='amount'><c>Amount</c></EltHeads>"
			+ "<EltHeads id='whole' type='N' nbFormat='#,##0' roundNumber='trunc' property='amount'><c>Whole</c></EltHeads>"
			+ "<EltHeads id='name' type='S' property='name'><c>Name</c></EltHeads></Grid>";

	/** A1 (a date, a large amount) with its day as a date-time, A2 without values nor cell type. */
	static final List<Item> DYN_ROWS = Arrays.asList(new Item("A1", "Tea", 12345678.987, new GregorianCalendar(2024, 0, 15).getTime(), null),
			new Item("A2", null, null, null, null));

	static final CBCGridHandler DYN_TYPES = new CBCGridHandler() {
		public CellData getRowAttributes(Object data) {
			return null;
		}
		public CellData getCellAttributes(String colId, Object data) {
			CellData cell = new CellData();
			if ("day".equals(colId) && "A1".equals(((Item) data).getCode()))
				cell.setDynamicHeadCellType(7);
			return cell;
		}
	};

	/** The same rows through the grid, the rotated grid and the plain renderer. */
	@Test
	public void dynamicDateTimeTruncatedAndEmptyCells() throws Exception {
		MockHttpServletResponse grid = new MockHttpServletResponse(), rotated = new MockHttpServletResponse(), plain = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("xHeads", DYN_HEADS), grid, DYN_ROWS, null, 2, DYN_TYPES);
		CBCHelper.printGridXHTML(request("xHeads", DYN_HEADS, "isRotated", "true"), rotated, DYN_ROWS, null, 2, DYN_TYPES);
		new com.evreren.common.cbc.grid.GridRenderer().renderTable(request("xHeads", DYN_HEADS), plain, DYN_ROWS, null, 2, DYN_TYPES);
		String cells = "concat(//td[@id='0_RID_day']/@normalDateFormat, '|', //td[@id='0_RID_day']//td[1], '|', //td[@id='1_RID_day']/@cType, '|',"
				+ " //td[@id='1_RID_amount'], '|', //td[@id='0_RID_amount'], '|', //td[@id='0_RID_whole'], '|', //td[@id='1_RID_name'])";
		assertEquals("15/01/2024|2024-01-15|DYN|\u00a0|12,345,678.98\u00a0|12,345,678|\u00a0", xpath(parse(grid.getContentAsString()), cells));
		assertEquals("15/01/2024|2024-01-15|DYN|\u00a0|12,345,678.98|12,345,678|\u00a0", xpath(parse(plain.getContentAsString()), cells));
		assertEquals("15/01/2024|2024-01-15|DYN|\u00a0|12,345,678", xpath(parse(rotated.getContentAsString()), "concat(//tr[@id='dayBODY']/td[1]/@normalDateFormat,"
				+ " '|', //tr[@id='dayBODY']/td[1]//td[1], '|', //tr[@id='dayBODY']/td[2]/@cType, '|', //tr[@id='amountBODY']/td[2], '|', //tr[@id='wholeBODY']/td[1])"));
	}

	@Test
	public void headsWithoutCaptionOrWithApostrophe() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CBCHelper.printGridXHTML(request("xHeads", "<Grid groupSepa=',' decimalSepa='.'><EltHeads id='c' property='code' name='Code'/>"
				+ "<EltHeads id='n' property='name' text=\"it's\"><c>Name</c></EltHeads></Grid>"), response, DYN_ROWS, null, 2);
		assertEquals("A1|it's", xpath(parse(response.getContentAsString()), "concat(//td[@id='0_RID_c'], '|', //TD[@colId='n']/@text)"));
	}
}
