/*
 * Tests the tree HTML builders and the search-path helpers by parsing what they produce and
 * checking it with XPath. Each test builds markup from beans, TreeModel instances or a ResultSet,
 * and parses it with the parse helper shared with the grid tests. The node helper flattens one li
 * element into a pipe-separated string, so one assertion covers its text, parent, child flag,
 * class, handler attributes and title. NODES holds two roots, the first with two children, and
 * both the tree tests and the search-path test reuse it.
 */
package evreren.util.cbc;

import static evreren.util.cbc.HTMLGridSupportTest.parse;
import static evreren.util.cbc.HTMLGridSupportTest.xpath;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;

import com.evreren.common.util.CBCHelper;
import com.evreren.common.vo.TreeSearch;

import evreren.common.CBCTreeHandler;
import evreren.common.TreeData;
import evreren.common.TreeModel;
import evreren.server.JndiDataSource;

public class HTMLTreeSupportTest {

	/**
	 * Tree context that names the bean properties giving the label, id, parent id, child count and
	 * title; every builder here gets it as its context argument, or through the treeContext
	 * request parameter.
	 */
	static final String CONTEXT = "<tree treeVarName='t1' isMultiSelection='true' property='name' idProperty='id'"
			+ " pIdProperty='parent' children='children' titleProperty='title'/>";

	/**
	 * Bean over TreeSearch whose getTitle is derived from name, so a null name gives a null title;
	 * getNodeLevel and getNodeId feed the search-path builder.
	 */
	public static class Node implements TreeSearch {
		String id, parent, name, level;
		int children;

		Node(String id, String parent, String name, int children, String level) {
			this.id = id; this.parent = parent; this.name = name; this.children = children; this.level = level;
		}
		public String getId() { return id; }
		public String getParent() { return parent; }
		public String getName() { return name; }
		public String getTitle() { return name == null ? null : "About " + name; }
		public int getChildren() { return children; }
		public String getNodeLevel() { return level; }
		public String getNodeId() { return id; }
	}

	/**
	 * Node 3 has a null name to exercise an empty label, and the accented name checks that
	 * non-ASCII text is percent-encoded as UTF-8 bytes in the title.
	 */
	static final List<Node> NODES = Arrays.asList(new Node("1", null, "R\u00e9seau", 2, "1"), new Node("2", "1", "Leaf a+b", 0, "2"),
			new Node("3", "1", null, 0, "2"), new Node("4", null, "Other", 0, "1"));

	@Test
	public void treeFromBeansModelsAndResultSet() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With isFirstLoad true, node 1 is expected to get the class foldFirstHeader; once the
		// parameter is set to false further down, the same node expects foldHeader fa
		// fa-caret-right.
		request.setParameter("isFirstLoad", "true");
		final List<String> parents = new ArrayList<String>();
		CBCTreeHandler handler = new CBCTreeHandler() {
			public TreeData getNodeAttributes(String nodeId, String parentId, Object data) {
				// Records each parentId received, so the assertion below checks one call per node,
				// in iteration order, with that bean's parent.
				parents.add(parentId);
				TreeData td = new TreeData();
				td.setAttribute("kind", "a b+c");
				td.setProperty("path", "/x y");
				// Only node 3 is disabled; the test then expects disabled on its font element and
				// empty text for its null name.
				td.setDisabled("3".equals(nodeId));
				return td;
			}
		};
		Document doc = parse(HTMLTreeSupport.generateTreeHTMLFromBeans(NODES.iterator(), CONTEXT, handler, request));
		assertEquals(Arrays.asList(null, "1", "1", null), parents);
		assertEquals("4", xpath(doc, "count(/r/Tree/TreeData/ul/li/input[@type='checkbox'])"));
		// The handler's attribute and property come back with _ATT and _PROP suffixes: the + in a
		// b+c becomes %2B and the slash becomes %2F while spaces stay, and the title becomes
		// About+R%C3%A9seau.
		assertEquals("R\u00e9seau|null|true|foldFirstHeader|a b%2Bc|%2Fx y|About+R%C3%A9seau", node(doc, "1"));
		// Node 2 has zero children, so hasChild is false and its class is foldinglist; in its
		// title spaces become + and its own + becomes %2B.
		assertEquals("Leaf a+b|1|false|foldinglist|a b%2Bc|%2Fx y|About+Leaf+a%2Bb", node(doc, "2"));
		assertEquals("true|", xpath(doc, "concat(//font[@id='3_FONT']/@disabled, '|', //font[@id='3_FONT'])"));

		// a TreeModel per node (the iterator) and one for the rows of a ResultSet
		List<TreeModel> models = new ArrayList<TreeModel>();
		for (final Node n : NODES) {
			models.add(new TreeModel() {
				public TreeData getNodeData(ResultSet rs) {
					return data(n.id, n.parent, n.name, n.children);
				}
			});
		}
		request.setParameter("isFirstLoad", "false");
		doc = parse(HTMLTreeSupport.generateTreeHTML(models.iterator(), CONTEXT, request));
		assertEquals("4", xpath(doc, "count(//li)"));
		// Without a handler the _ATT, _PROP and title attributes are absent, so the last three
		// fields of node come back empty.
		assertEquals("R\u00e9seau|null|true|foldHeader fa fa-caret-right|||", node(doc, "1"));
		// Two-row inline table in which node 2 has a null name, which must render as empty font
		// text.
		try (Connection con = JndiDataSource.bind().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select * from (values ('1', null, 'Root', 1), ('2', '1', null, 0))"
						+ " as t(id, parent, name, children)")) {
			doc = parse(HTMLTreeSupport.generateTreeHTML(rs, CONTEXT, new TreeModel() {
				public TreeData getNodeData(ResultSet rs) {
					try {
						// Reads the current row by column name; the builder is expected to move
						// the cursor and call this once per row, giving two li elements.
						return data(rs.getString("id"), rs.getString("parent"), rs.getString("name"), rs.getInt("children"));
					} catch (SQLException e) {
						// getNodeData here declares no checked exception, so the SQLException is
						// wrapped.
						throw new IllegalStateException(e);
					}
				}
			}, request));
			assertEquals("2", xpath(doc, "count(//li)"));
			assertEquals("Root|null|true", xpath(doc, "concat(//li[@id='1']/font, '|', //li[@id='1']/@idParent, '|', //li[@id='1']/@hasChild)"));
			assertEquals("|1|false", xpath(doc, "concat(//li[@id='2']/font, '|', //li[@id='2']/@idParent, '|', //li[@id='2']/@hasChild)"));
		}
	}

	@Test
	public void treeEscapesNodeText() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("treeContext", CONTEXT);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The tree context comes from the request parameter; the response body is a fragment, so
		// it is wrapped in an r element before parsing, and the font text must read back as the
		// raw name, which requires the ampersand and angle brackets to have been escaped.
		CBCHelper.printTreeXHTML(request, response, Arrays.asList(new Node("1", null, "Caf\u00e9 & <Co>", 0, "1")), null);
		assertEquals("Caf\u00e9 & <Co>", xpath(parse("<r>" + response.getContentAsString() + "</r>"), "//li[@id='1']/font"));
	}

	/**
	 * Sets only id, parent, value and child count, so trees built from these models carry no
	 * handler attributes or title.
	 */
	static TreeData data(String id, String parent, String name, int children) {
		TreeData td = new TreeData();
		td.setNodeId(id);
		td.setNodeParentId(parent);
		td.setNodeValue(name);
		td.setChildren(children);
		return td;
	}

	/** value|idParent|hasChild|class|kind_ATT|path_PROP|nodeTitle of a node */
	static String node(Document doc, String id) throws Exception {
		// concat turns a missing attribute into an empty field, so an absent value shows as
		// nothing between two pipes.
		String li = "//li[@id='" + id + "']";
		return xpath(doc, "concat(" + li + "/font, '|', " + li + "/@idParent, '|', " + li + "/@hasChild, '|', " + li + "/@class, '|', "
				+ li + "/@kind_ATT, '|', " + li + "/@path_PROP, '|', " + li + "/@nodeTitle)");
	}

	@Test
	public void searchPathsFromResultSetAndBeans() throws Exception {
		// Expected paths list a level-2 node then its level-1 ancestor, each prefixed by #; a
		// level-1 row followed by a deeper row gives no path of its own, while node 4, the last
		// row, gives #4 alone.
		String expected = "<treeSearch><path>#2#1</path><path>#3#1</path><path>#4</path></treeSearch>";
		try (Connection con = JndiDataSource.bind().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select * from (values (1, '1'), (2, '2'), (1, '1'), (2, '3'), (1, '4'))"
						+ " as t(lvl, node)")) {
			assertEquals(expected, TreeSupport.getSearchResults(rs, "lvl", "node"));
		}
		// The bean variant reads the same level and id sequence through getNodeLevel and
		// getNodeId, with node 1 repeated before each child, and must give identical XML.
		assertEquals(expected, TreeSupport.getSearchResultsFromBeans(Arrays.asList(NODES.get(0), NODES.get(1), NODES.get(0), NODES.get(2),
				NODES.get(3))));
	}
}
