/*
 * Checks GridSupport's XML and CSV output for one four-column grid fed from three sources: a live
 * ResultSet over an inline VALUES query, GridModel rows and plain beans. It also checks the paging
 * SQL that prepareSQLForGrid wraps around a query. Column definitions, bean rows and the parse and
 * XPath helpers come from HTMLGridSupportTest. Each ResultSet test opens its own connection
 * through JndiDataSource.bind() and closes it with try-with-resources.
 */
package evreren.util.cbc;

import static evreren.util.cbc.HTMLGridSupportTest.HEADS;
import static evreren.util.cbc.HTMLGridSupportTest.ROWS;
import static evreren.util.cbc.HTMLGridSupportTest.parse;
import static evreren.util.cbc.HTMLGridSupportTest.xpath;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;

import evreren.common.AdvancedDataHandler;
import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.GridModel;
import evreren.server.JndiDataSource;

public class GridSupportTest {

	/**
	 * Three rows whose columns match the heads' dbNames: one full, one null except its code, and
	 * one with double quotes in the name.
	 */
	static final String SQL = "select * from (values ('A1', 'Ann', 10.5, date '2024-03-01', 'x y'),"
			+ " ('A2', null, null, null, null), ('A3', 'Bo \"B\"', 1234, date '2023-12-31', '3')) as t(code, name, amount, day, ref)";

	/** GridModel rows of the bean fixture: cells as text, dates as dd/MM/yyyy. */
	static List<GridModel> models() {
		List<GridModel> models = new ArrayList<GridModel>();
		for (final HTMLGridSupportTest.Row row : ROWS) {
			models.add(new GridModel() {
				// Text is passed through as given except dates, which are written day/month/year;
				// only the ref column carries a cell id, R followed by the row code.
				public String getCellValue(String col) {
					Object v = "name".equals(col) ? row.name : "amount".equals(col) ? row.amount
							: "ref".equals(col) ? row.ref : row.day == null ? null : String.format("%td/%<tm/%<tY", row.day);
					return v == null ? null : v.toString();
				}
				public String getCellId(String col) {
					return "ref".equals(col) ? "R" + row.code : null;
				}
				public String getId() {
					return row.code;
				}
			});
		}
		return models;
	}

	@Test
	public void gridXmlFromResultSetModelsAndBeans() throws Exception {
		String heads = String.format(HEADS, "false");
		try (Connection con = JndiDataSource.bind().getConnection(); ResultSet rs = con.createStatement().executeQuery(SQL)) {
			// With no list or element names the output uses LstElt and Elt, and the code column
			// gives each record its id; amounts follow the #,##0.00 format, dates come out
			// day/month/year, and nulls are empty.
			Document doc = parse(GridSupport.generateGridXML(rs, heads, "code", null, null, null));
			assertEquals("3", xpath(doc, "count(/r/LstElt/Elt)"));
			assertEquals("Ann|10.50|01/03/2024|x y", elt(doc, "A1"));
			assertEquals("|||", elt(doc, "A2"));
			// The quotes come back as the text &quot; after parsing, so the entity itself is in
			// the cell text.
			assertEquals("Bo &quot;B&quot;|1,234.00|31/12/2023|3", elt(doc, "A3"));
		}
		// a handler's row description keeps its quotes and ampersands
		AdvancedDataHandler described = new AdvancedDataHandler() {
			public CellData getRowData(ResultSet rs) {
				CellData row = new CellData();
				row.setDescription("5\" & <up>");
				return row;
			}
		};
		try (Connection con = JndiDataSource.bind().getConnection(); ResultSet rs = con.createStatement().executeQuery(SQL)) {
			// Here the id column is null and the names are passed explicitly; the handler's
			// description parses back to its raw form, so it is escaped exactly once.
			Document doc = parse(GridSupport.generateGridXML(rs, heads, null, "LstElt", "Elt", described));
			assertEquals("3|5\" & <up>", xpath(doc, "concat(count(/r/LstElt/Elt), '|', /r/LstElt/Elt[1]/@description)"));
		}
		Document doc = parse(GridSupport.generateGridXML(models().iterator(), heads, "Rows", "Row"));
		assertEquals("3", xpath(doc, "count(/r/Rows/Row)"));
		// Model cells are not number-formatted, so the amount stays 1234.567, and é is the text
		// &eacute;.
		assertEquals("Th&eacute; vert|1234.567|15/01/2024|12/2020", elt(doc, "A1"));
		assertEquals("|||7", elt(doc, "A2"));
		assertEquals("RA2", xpath(doc, "//Row[@id='A2']/ref/@id"));

		// The navigator writes id and name as child elements; é becomes &#233; and a null name an
		// empty element.
		doc = parse(new HTMLGridSupport().generateNavigatorXmlFromBeans(ROWS.iterator(), "<nav property='name' idProperty='code'/>"));
		assertEquals("3", xpath(doc, "count(/r/LstElt/Elt)"));
		assertEquals("Th&#233; vert,,Mint", xpath(doc, "//Elt[id='A1']/name") + "," + xpath(doc, "//Elt[id='A2']/name")
				+ "," + xpath(doc, "//Elt[id='A3']/name"));
		// A bean with a null code still gets a record, with an empty id.
		doc = parse(new HTMLGridSupport().generateNavigatorXmlFromBeans(Arrays.asList(new HTMLGridSupportTest.Row(null, "Nobody", null, null, null),
				ROWS.get(2)).iterator(), "<nav property='name' idProperty='code'/>"));
		assertEquals("2|Nobody|Mint", xpath(doc, "concat(count(/r/LstElt/Elt), '|', //Elt[id='']/name, '|', //Elt[id='A3']/name)"));
	}

	/** The cells of an XML record, joined by '|'. */
	static String elt(Document doc, String id) throws Exception {
		// Reads the four cells under the element whose id attribute matches; an absent cell adds
		// an empty part, so a row of nulls gives |||.
		return xpath(doc, "concat(//*[@id='" + id + "']/name, '|', //*[@id='" + id + "']/amount, '|', //*[@id='" + id
				+ "']/day, '|', //*[@id='" + id + "']/ref)");
	}

	@Test
	public void gridCsvFromResultSetModelsAndBeans() throws Exception {
		String heads = String.format(HEADS, "false");
		// The header row holds the column labels, quoted and separated by ';'.
		String head = "\"Name\";\"Amount\";\"Day\";\"Ref\"\n";
		try (Connection con = JndiDataSource.bind().getConnection(); ResultSet rs = con.createStatement().executeQuery(SQL)) {
			// From the ResultSet, dates use the grid's yyyy-MM-dd mask, numbers the given ',' and
			// '.' separators; nulls become empty quotes and inner quotes are doubled.
			assertEquals(head + "\"Ann\";\"10.50\";\"2024-03-01\";\"x y\"\n\"\";\"\";\"\";\"\"\n\"Bo \"\"B\"\"\";\"1,234.00\";\"2023-12-31\";\"3\"\n",
					GridSupport.generateGridCSV(rs, heads, ";", ",", ".", null));
		}
		// Model text is written as given, dates included, except that amounts are rounded to the
		// format and an empty or zero amount becomes &#160;.
		assertEquals(head + "\"Th\u00e9 vert\";\"1,234.57\";\"15/01/2024\";\"12/2020\"\n\"\";\"&#160;\";\"\";\"7\"\n"
				+ "\"Mint\";\"&#160;\";\"31/12/2023\";\"\"\n", GridSupport.generateGridCSV(models().iterator(), heads, ";", null, null));
		// a handler's date comes as dd/MM/yyyy text and is written with the date mask
		CBCGridHandler handler = new CBCGridHandler() {
			public CellData getRowAttributes(Object data) {
				return null;
			}
			public CellData getCellAttributes(String colId, Object data) {
				return "day".equals(colId) && data == ROWS.get(1) ? new CellData(null, "20/02/2024", null, null) : null;
			}
		};
		// From beans, non-empty text and lookup cells gain a leading &nbsp;, dates take the mask,
		// and the handler's day/month/year text fills the second row's empty day.
		assertEquals(head + "\"&nbsp;Th\u00e9 vert\";\"1,234.57\";\"2024-01-15\";\"&nbsp;12/2020\"\n\"\";\"&#160;\";\"2024-02-20\";\"&nbsp;7\"\n"
				+ "\"&nbsp;Mint\";\"&#160;\";\"2023-12-31\";\"\"\n", GridSupport.generateGridCSVFromBeans(ROWS.iterator(), heads, ";", handler));
	}

	@Test
	public void pagingSql() {
		// Page 3 of 10 rows covers row numbers (3-1)*10+1 = 21 to 3*10 = 30; the filter follows
		// where 1=1 and the order feeds row_number().
		assertEquals("select * from (select out_table.*, row_number() over (order by name) the_order from (select * from (select * from t)"
				+ " where 1=1  and a = 1) out_table) where the_order between 21 and 30 order by name",
				GridSupport.prepareSQLForGrid("select * from t", " and a = 1", "order by name", 3, 10));
		// Without an order the row number comes from rownum, and page 1 covers 1 to 10.
		assertEquals("select * from (select out_table.*, rownum the_order from (select * from (select * from t) where 1=1 ) out_table)"
				+ " where the_order between 1 and 10", GridSupport.prepareSQLForGrid("select * from t", null, null, 1, 10));
	}
}
