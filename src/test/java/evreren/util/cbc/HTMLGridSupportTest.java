/*
 * Checks the HTML that HTMLGridSupport renders for grids, footers and OLAP rows, and its number,
 * colour and vertical-heading helpers. Each output is wrapped in a root r, parsed as XML and read
 * back by row id and cellColId with XPath. HEADS, ROWS, parse and xpath are static so that other
 * tests in the package reuse them. Database cases open a connection through JndiDataSource.bind()
 * and close it with try-with-resources.
 */
package evreren.util.cbc;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import evreren.common.AdvancedGridModel;
import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.GridHead;
import evreren.server.JndiDataSource;

public class HTMLGridSupportTest {

	/** Four columns under one label (text, number, date, lookup); %s is isOLAP. */
	static final String HEADS = "<Grid tblVarName='g1' gridVersion='2' groupSepa=',' decimalSepa='.' dateMask='yyyy-MM-dd'"
			+ " idProperty='code' isOLAP='%s'><Heads><Label value='Sales' id='L1'>"
			+ "<EltHeads id='name' type='S' dbName='name' property='name'><name>Name</name></EltHeads>"
			+ "<EltHeads id='amount' type='N' nbFormat='#,##0.00' roundNumber='round' dbName='amount' property='amount'><name>Amount</name></EltHeads>"
			+ "<EltHeads id='day' type='D' dbName='day' property='day'><name>Day</name></EltHeads>"
			+ "<EltHeads id='ref' type='lookup' nbFormat='0.0' dbName='ref' property='ref'><name>Ref</name></EltHeads>"
			+ "</Label></Heads></Grid>";

	/**
	 * The character that an empty cell's &nbsp; becomes once parsed.
	 */
	static final String NBSP = "\u00a0";

	/**
	 * Bean whose getters match the property and idProperty names used in HEADS.
	 */
	public static class Row {
		String code, name, ref;
		Double amount;
		Date day;

		Row(String code, String name, Double amount, Date day, String ref) {
			this.code = code; this.name = name; this.amount = amount; this.day = day; this.ref = ref;
		}
		public String getCode() { return code; }
		public String getName() { return name; }
		public Double getAmount() { return amount; }
		public Date getDay() { return day; }
		public String getRef() { return ref; }
	}

	/**
	 * A1 fills every column, A2 only the ref, and A3 has a zero amount and no ref; month arguments
	 * are zero-based, as Calendar's are.
	 */
	static final List<Row> ROWS = Arrays.asList(
			new Row("A1", "Th\u00e9 vert", 1234.567, new GregorianCalendar(2024, 0, 15).getTime(), "12/2020"),
			new Row("A2", null, null, null, "7"),
			new Row("A3", "Mint", 0.0, new GregorianCalendar(2023, 11, 31).getTime(), null));

	/** Parses markup wrapped in a root element (HTML's nbsp declared). */
	static Document parse(String markup) throws Exception {
		// nbsp is declared because the rendered HTML uses it and XML predefines only five
		// entities.
		String xml = "<!DOCTYPE r [<!ENTITY nbsp '&#160;'>]><r>" + markup + "</r>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static String xpath(Document doc, String expr) throws Exception {
		// Returns the string value of the expression; a node that is not found gives the empty
		// string.
		return XPathFactory.newInstance().newXPath().evaluate(expr, doc);
	}

	@Test
	public void gridAndFooterFromBeansWithHandler() throws Exception {
		// Every row gets the modify icon, and only amount cells get a red colour and a description
		// holding a quote, an ampersand and angle brackets.
		CBCGridHandler handler = new CBCGridHandler() {
			public CellData getRowAttributes(Object data) {
				CellData row = new CellData();
				row.setRowIcon(CellData.MODIFY_ICON);
				return row;
			}
			public CellData getCellAttributes(String colId, Object data) {
				if (!"amount".equals(colId)) {
					return null;
				}
				CellData cell = new CellData(null, null, "#ff0000", null);
				cell.setDescription("5\" & <up>");
				return cell;
			}
		};
		String heads = String.format(HEADS, "false");
		Document doc = parse(new HTMLGridSupport().generateGridHTMLFromBeans(ROWS.iterator(), heads, handler));
		// The description parses back to its raw text, so it is escaped exactly once.
		assertEquals("5\" & <up>", xpath(doc, "//tr[@id='A1']/td[@cellColId='amount']/@description"));
		// Two head rows: the Sales label above the four column names.
		assertEquals("2", xpath(doc, "count(//thead/tr)"));
		assertEquals("Sales", xpath(doc, "//thead//td[@colId='L1']"));
		assertEquals("3", xpath(doc, "count(//tbody/tr[@profile='modify'])"));
		// Spaces in text become non-breaking, 1234.567 rounds to 1,234.57, the date follows the
		// yyyy-MM-dd mask, and the ref text is not a number so the lookup keeps it.
		assertEquals("Th\u00e9" + NBSP + "vert|1,234.57|2024-01-15|12/2020", cells(doc, "A1"));
		// Empty cells hold a single non-breaking space, and the lookup value 7 is shown through
		// its 0.0 format.
		assertEquals(NBSP + "|" + NBSP + "|" + NBSP + "|7.0", cells(doc, "A2"));
		// The zero amount is shown as 0.00 here, not left blank.
		assertEquals("Mint|0.00|2023-12-31|" + NBSP, cells(doc, "A3"));
		assertEquals("color:#ff0000;", xpath(doc, "//tr[@id='A1']/td[@cellColId='amount']/@style"));

		// The footer renders each bean as a tfoot row, with no head rows and no click handlers.
		doc = parse(new HTMLGridSupport().generateFooterHTMLFromBeans(ROWS.iterator(), heads, handler));
		assertEquals("3", xpath(doc, "count(/r/tfoot/tr)"));
		assertEquals("0", xpath(doc, "count(//thead|//td[@onclick])"));
		assertEquals("Mint|0.00|2023-12-31|" + NBSP, cells(doc, "A3"));
	}

	/** The body cells of a row, joined by '|'. */
	static String cells(Document doc, String rowId) throws Exception {
		// Joins the cell texts in a fixed column order so a whole row compares as one string.
		StringBuilder sb = new StringBuilder();
		for (String col : new String[] { "name", "amount", "day", "ref" }) {
			sb.append(sb.length() > 0 ? "|" : "").append(xpath(doc, "//tr[@id='" + rowId + "']/td[@cellColId='" + col + "']"));
		}
		return sb.toString();
	}

	@Test
	public void dateTimeCellsWithAndWithoutTime() throws Exception {
		// One DT column with no Label level and no separators.
		String heads = "<Grid tblVarName='g1' gridVersion='2' dateMask='yyyy-MM-dd' idProperty='code'><Heads>"
				+ "<EltHeads id='ref' type='DT' property='ref'><name>Ref</name></EltHeads></Heads></Grid>";
		Document doc = parse(new HTMLGridSupport().generateGridHTMLFromBeans(Arrays.asList(new Row("B1", null, null, null, "15/01/2024 10:30"),
				new Row("B2", null, null, null, "20/02/2024")).iterator(), heads, null));
		// A value with a time fills both inner cells, the date through the mask; a date alone
		// leaves the time cell as a non-breaking space.
		assertEquals("2024-01-15|10:30|2024-02-20|" + NBSP, xpath(doc, "concat(//tr[@id='B1']/td[@cellColId='ref']//td[1], '|',"
				+ " //tr[@id='B1']/td[@cellColId='ref']//td[2], '|', //tr[@id='B2']/td[@cellColId='ref']//td[1], '|', //tr[@id='B2']/td[@cellColId='ref']//td[2])"));
	}

	@Test
	public void olapFromModelRows() throws Exception {
		List<AdvancedGridModel> models = new ArrayList<AdvancedGridModel>();
		for (final Row row : ROWS) {
			// Each model gives its row id through getRowData, marks only A1 as an OLAP row, and
			// returns its cells as text with dates day/month/year.
			models.add(new AdvancedGridModel() {
				public CellData getRowData() {
					CellData data = new CellData(row.code, null, null, null);
					data.setOlapRow("A1".equals(row.code));
					return data;
				}
				public CellData getCellData(String columnId, String gridType, GridHead gridHead) {
					Object value = "name".equals(columnId) ? row.name : "amount".equals(columnId) ? row.amount
							: "ref".equals(columnId) ? row.ref : row.day == null ? null : String.format("%td/%<tm/%<tY", row.day);
					return new CellData(null, value == null ? null : value.toString(), null, null);
				}
			});
		}
		// With isOLAP true no thead is written; every row gets a closed expander th, and
		// isOlapParent follows the flag from getRowData.
		Document doc = parse(new HTMLGridSupport().generateOlapHTML(models.iterator(), String.format(HEADS, "true")));
		assertEquals("0", xpath(doc, "count(//thead)"));
		assertEquals("3", xpath(doc, "count(/r/tbody/tr[@isOlap='true']/th[@state='closed'])"));
		assertEquals("true,false", xpath(doc, "//tr[@id='A1']/@isOlapParent") + "," + xpath(doc, "//tr[@id='A2']/@isOlapParent"));
		// The cells are formatted as in the bean grid above.
		assertEquals("Th\u00e9" + NBSP + "vert|1,234.57|2024-01-15|12/2020", cells(doc, "A1"));
		assertEquals(NBSP + "|" + NBSP + "|" + NBSP + "|7.0", cells(doc, "A2"));
	}

	@Test
	public void gridFromResultSet() throws Exception {
		// The query has no code column, so rows are identified as index_RID counting from 0; the
		// day arrives as day/month/year text and is rewritten with the mask.
		try (Connection con = JndiDataSource.bind().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select * from (values ('Ann', 10.5, '01/03/2024', 'x y'),"
						+ " (null, null, null, null), ('Bob', 2.005, '31/12/2023', '3')) as t(name, amount, day, ref)")) {
			Document doc = parse(new HTMLGridSupport().generateGridHTML(rs, String.format(HEADS, "false"), null));
			assertEquals("3", xpath(doc, "count(//tbody/tr)"));
			assertEquals("Ann|10.50|2024-03-01|x" + NBSP + "y", cells(doc, "0_RID"));
			assertEquals(NBSP + "|" + NBSP + "|" + NBSP + "|" + NBSP, cells(doc, "1_RID"));
			// 2.005 is shown as 2.01 and the lookup value 3 as 3.0.
			assertEquals("Bob|2.01|2023-12-31|3.0", cells(doc, "2_RID"));
		}
	}

	@Test
	public void numberColourAndCaptionHelpers() throws Exception {
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
		// rounding modes: 1 round, 2 ceil, 3 floor, 4 truncate, 5 digit cut
		assertEquals("1,234.57", HTMLGridSupport.formatNumber("#,##0.00", df, 1, "1234.567", false, null, null));
		// Ceil moves 1.231 up to 1.24, floor takes 1.239 down to 1.23, truncate cuts -1.239 toward
		// zero to -1.23, and digit cut drops the extra digits of 1.2391.
		assertEquals("1.24", HTMLGridSupport.formatNumber("0.00", df, 2, "1.231", false, null, null));
		assertEquals("1.23", HTMLGridSupport.formatNumber("0.00", df, 3, "1.239", false, null, null));
		assertEquals("-1.23", HTMLGridSupport.formatNumber("0.00", df, 4, "-1.239", false, null, null));
		assertEquals("1.23", HTMLGridSupport.formatNumber("0.00", df, 5, "1.2391", false, null, null));
		// A zero value with the fifth argument false gives &#160;; with it true, 0.001 is shown as
		// $0.00% with prefix and suffix around it; a blank value with no pattern also gives
		// &#160;.
		assertEquals("&#160;", HTMLGridSupport.formatNumber("0.00", df, 1, "0", false, null, null));
		assertEquals("$0.00%", HTMLGridSupport.formatNumber("0.00", df, 1, "0.001", true, "%", "$"));
		assertEquals("&#160;", HTMLGridSupport.formatNumber(null, df, 1, " ", true, null, null));

		// Rounding mode 1 gives 2.34 for 2.345, and ceil gives 1,002.35 for 1002.341 with the EUR
		// prefix in front.
		assertEquals("2.34", HTMLGridSupport.formatBigNumber("0.00", df, 1, "2.345", true, null, null));
		assertEquals("EUR 1,002.35", HTMLGridSupport.formatBigNumber("#,##0.00", df, 2, "1002.341", true, null, "EUR "));

		// Every pattern character and the space are escaped with a backslash, the suffix sits in
		// quotes, and the true flag yields three sections: positive, negative and zero.
		assertEquals("\\#\\,\\#\\#0.00'\\ k'\\;-\\#\\,\\#\\#0.00'\\ k'\\;0.00'\\ k'",
				HTMLGridSupport.getMsoNbFormat("#,##0.00", true, "12.5", " k", null));
		// With the flag false a single section is written, and for 12 the optional decimals of
		// #,##0.## are left out.
		assertEquals("\\#\\,\\#\\#0", HTMLGridSupport.getMsoNbFormat("#,##0.##", false, "12", null, null));

		// Light backgrounds, in hex or rgb() form, get #555 text and dark ones #ccc; a colour name
		// is not recognised and gives the empty string.
		assertEquals("#555", HTMLGridSupport.getCellForeColor("#fff"));
		assertEquals("#ccc", HTMLGridSupport.getCellForeColor("#102030"));
		assertEquals("#555", HTMLGridSupport.getCellForeColor("rgb(250, 250, 250)"));
		assertEquals("", HTMLGridSupport.getCellForeColor("red"));

		// With the second flag false the text comes back unchanged; with it true each character
		// gets its own rotated div, last character first, é as &#233;, each with its own height.
		assertEquals("Ab", HTMLGridSupport.constructVerticalHead("Ab", false, true));
		assertEquals("<div  style=\"width:15px;margin-bottom:5px\">"
				+ "<div style=\"-moz-transform:rotate(270deg);height:8.5px;margin-left:0.25px;\">&#233;</div>"
				+ "<div style=\"height:1.5px\"></div><div style=\"-moz-transform:rotate(270deg);height:9px;margin-left:1px;\">A</div></div>",
				HTMLGridSupport.constructVerticalHead("A\u00e9", true, true));
	}
}
