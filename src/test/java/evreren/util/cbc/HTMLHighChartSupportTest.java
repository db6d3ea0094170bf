/*
 * Checks the script text built by HTMLThesaurusSupport and HTMLHighChartSupport: a thesaurus as
 * nested single-quoted objects, and a chart's categories, series and plot bands as variables
 * prefixed by the chart id. Names are translated through the T4 dictionary that
 * HTMLMenuSupportTest.dictionary() writes to the database. Expected strings are compared exactly,
 * spacing included, and one test checks that concurrent calls give the single-threaded result.
 */
package evreren.util.cbc;

import static evreren.util.cbc.HTMLMenuSupportTest.dictionary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.evreren.tns.bo.util.DictionaryMgrBO;

import evreren.common.HighChartData;
import evreren.common.HighChartValues;
import evreren.common.PlotBands;
import evreren.common.ThesaurusData;

public class HTMLHighChartSupportTest {

	/**
	 * Builds one node; a null or empty parent marks a root.
	 */
	static ThesaurusData term(String id, String parent, String name, String menuVar) {
		ThesaurusData t = new ThesaurusData();
		t.setId(id);
		t.setParentNode(parent);
		t.setName(name);
		t.setMenuVar(menuVar);
		return t;
	}

	@Test
	public void thesaurusData() throws Exception {
		DictionaryMgrBO dict = dictionary();
		// The root gets parent 0 and its name from the MNU_T entry; MNU_X has no entry so Child
		// keeps its name; children nest under their parent, non-root nodes carry an empty data
		// object, and the apostrophe is escaped with a backslash.
		assertEquals("{'id': '1','name': 'Th\u00e9saurus','parent': '0','children': ["
				+ "{'id': '2','name': 'Child','parent': '1','data': {'band':'', 'relation':''},'children': ["
				+ "{'id': '4','name': 'It\\'s','parent': '2','data': {'band':'', 'relation':''},'children': []}]},"
				+ "{'id': '3','name': 'Leaf','parent': '1','data': {'band':'', 'relation':''},'children': []}]}",
				HTMLThesaurusSupport.printThesaurus(Arrays.asList(term("1", null, "Root", "MNU_T"), term("2", "1", "Child", "MNU_X"),
						term("3", "1", "Leaf", null), term("4", "2", "It's", null)), dict, new MockHttpServletRequest()));
		// An empty parent also marks a root, and without a dictionary the name stays as given.
		assertTrue(HTMLThesaurusSupport.printThesaurus(Arrays.asList(term("1", "", "Root", "MNU_T")), null, new MockHttpServletRequest())
				.startsWith("{'id': '1','name': 'Root',"));
		// Two roots and no dictionary or request come out as an array of two objects.
		assertEquals("[{'id': '1','name': 'A','parent': '0','children': []},{'id': '2','name': 'B','parent': '0','children': []}]",
				HTMLThesaurusSupport.printThesaurus(Arrays.asList(term("1", null, "A", null), term("2", null, "B", null)), null, null));
	}

	@Test
	public void thesaurusOfConcurrentRequests() throws Exception {
		final List<ThesaurusData> terms = new ArrayList<ThesaurusData>();
		// 200 nodes where node i hangs under i/2, for example 7 under 3, so the tree is several
		// levels deep.
		for (int i = 1; i <= 200; i++) {
			terms.add(term(String.valueOf(i), i == 1 ? null : String.valueOf(i / 2), "T" + i, null));
		}
		// The single-threaded result is the reference that each of 40 runs on four threads must
		// match.
		final String expected = HTMLThesaurusSupport.printThesaurus(terms, null, null);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 40; i++) {
			runs.add(pool.submit(new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(HTMLThesaurusSupport.printThesaurus(terms, null, null));
				}
			}));
		}
		for (Future<Boolean> run : runs) {
			assertTrue(run.get());
		}
		pool.shutdown();
	}

	static HighChartValues point(String serie, String category, String value) {
		HighChartValues v = new HighChartValues();
		v.setSerieName(serie);
		v.setCategoryName(category);
		v.setValue(value);
		return v;
	}

	static PlotBands band(boolean horizontal, String from, String to, String label) {
		PlotBands b = new PlotBands();
		b.setHorizontal(horizontal);
		b.setFrom(from);
		b.setTo(to);
		b.setColor("#eee");
		b.setLabelText(label);
		// A label size is set only when there is a label text.
		b.setLabelSize(label == null ? null : "10");
		return b;
	}

	@Test
	public void highChartData() throws Exception {
		DictionaryMgrBO dict = dictionary();
		HighChartData sales = new HighChartData("S1");
		sales.setColor("#f00");
		sales.setType("line");
		HighChartValues named = point("S1", "Apr", "4");
		named.setName("April");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// S1 takes its colour, type and the dictionary name Sales from the HighChartData and
		// MNU_C; S2 has neither, so it gets an empty colour and no type.
		String js = HTMLHighChartSupport.printHighChart(Arrays.asList(sales),
				Arrays.asList(point("S2", "Jan", "5"), point("S1", "Jan", "1"), point("S1", "Feb", "2.5"), point("S1", "Mar", "null"), named),
				Arrays.asList(band(false, "Feb", "Apr", "Q1's"), band(true, "0", "3", null)), "c1", "MNU_C", dict, request);
		// Categories keep first-seen order; the Mar point, whose value is null, adds neither a
		// category nor a data entry.
		assertTrue(js, js.startsWith("\nvar c1_categories = ['Jan','Feb','Apr']\nvar c1_series=["));
		// A point that has a name is written as an object with y and name instead of a bare value.
		assertTrue(js, js.contains("{name: 'Sales', yAxis: c1_chartOppositeAxis['default'].index, color:'#f00', type:'line',  data: [1, 2.5, {y:4,name:'April'}]},"));
		assertTrue(js, js.contains("{name: 'S2', yAxis: c1_chartOppositeAxis['default'].index, color:'',  data: [5]},"));
		// The series list ends with an empty object; the horizontal band keeps its numeric bounds,
		// while the vertical one maps Feb and Apr to category indexes 1 and 2 and escapes the
		// label's apostrophe.
		assertTrue(js, js.endsWith("{}];\nvar c1_hPlotBands = null;\nvar c1_vPlotBands = null;\nc1_hPlotBands = [ {from:0, to:3, color:'#eee'}];"
				+ "\nc1_vPlotBands = [ {from:1, to:2, color:'#eee', label:{text:'Q1\\'s', style:{ size:10}}}];"));

		// With xAxisType weeks no categories are listed and each point becomes an [x, value] pair;
		// the band's bounds are converted to the same x values.
		request.setParameter("xAxisType", "weeks");
		js = HTMLHighChartSupport.printHighChart(null, Arrays.asList(point("S1", "198501", "3"), point("S1", "198502", "4")),
				Arrays.asList(band(false, "198501", "198502", null)), "c2", null, null, request);
		assertEquals("\nvar c2_categories = [];\nvar c2_series=[{name: 'S1', yAxis: c2_chartOppositeAxis['default'].index, color:'',  data: [[52,3],[53,4]]},{}];"
				+ "\nvar c2_hPlotBands = null;\nvar c2_vPlotBands = null;\nc2_vPlotBands = [ {from:52, to:53, color:'#eee'}];", js);
	}
}
