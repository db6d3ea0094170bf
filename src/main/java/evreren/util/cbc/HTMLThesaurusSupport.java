/*
 * Builds a nested, single-quoted JavaScript-style object literal for a thesaurus tree from a flat
 * list of ThesaurusData beans. printThesaurus first indexes the beans by id and attaches each one
 * to its parent's child map. getNodeHTML then walks the list for top-level entries, and
 * getNodeChilds recurses through the children. All three share the static dictionary, lastId and
 * visitedIds, so the public entry point is synchronized and resets visitedIds before it returns.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.tns.bo.util.DictionaryMgrBO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.web.util.JavaScriptUtils;

import evreren.common.ThesaurusData;
import evreren.util.logging.Log;

public class HTMLThesaurusSupport {
	protected static Log log = Log.getInstance();

	private static PropertyUtilsInterface pUtil = new NestedPropertyUtils();

	/**
	 * Set by printThesaurus on every call and read by translate during that same call.
	 */
	private static DictionaryMgrBO dict = null;

	/**
	 * Id passed to the most recent getNodeChilds call; a caller compares it with its own id to
	 * tell whether any child was written.
	 */
	private static String lastId = null;

	private static String translate(String text, String menuVar) {
		String tns = null;
		if (dict != null && menuVar != null) {
			try {
				tns = dict.translateTab(menuVar);
			} catch (Exception ex) {
				log.error(ex, "");
				tns = text;
			}
		}
		// A null or empty lookup, or one that returns the key itself, falls back to the
		// untranslated name.
		return (tns != null && !tns.equals("") && !tns.equals(menuVar)) ? tns : text;
	}

	public static synchronized String printThesaurus(List lst, DictionaryMgrBO dicts, ServletRequest request) {
		Iterator it = lst.iterator();
		if (log.isLoggable(5)) {
			log.entering(new Object[] { it, dicts });
		}
		Map mRoot = new HashMap(512);
		dict = dicts;
		StringBuffer sb = new StringBuffer(512);
		String parentNode = null;
		Object tempObj = null;
		try {
			while (it.hasNext()) {
				Object beanVO = it.next();
				ThesaurusData obj = (ThesaurusData) beanVO;
				String id = (String) pUtil.getProperty(beanVO, "id");
				if (id == null) {
					continue;
				}
				parentNode = (String) pUtil.getProperty(beanVO, "parentNode");
				// A child is linked only when its parent was stored earlier in the list; otherwise
				// it stays unlinked and later shows up as its own top-level entry.
				parentNode = (!"".equals(parentNode) && parentNode != null) ? parentNode : "0";
				obj.setParentNode(parentNode);
				mRoot.put(id, obj);
				tempObj = mRoot.get(parentNode);
				if (tempObj != null) {
					ThesaurusData tempInst = (ThesaurusData) tempObj;
					Map m = tempInst.getChilds();
					m.put(id, obj);
					tempInst.setChilds(m);
					mRoot.put(parentNode, tempInst);
				}
			}
			getNodeHTML(sb, lst, mRoot);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e, "Error in printThesaurus: [HTMLThesaurusSupport.java]");
		}
		if (log.isLoggable(5)) {
			log.exiting(sb);
		}
		// Cleared so that the next call starts with no visited ids; the exception path above also
		// reaches this line.
		visitedIds = ",";
		return sb.toString();
	}

	private static String getNodeChilds(Map mRoot, String currId, ThesaurusData tempInst) {
		Map childMap = tempInst.getChilds();
		lastId = currId;
		// With no children the result also closes the caller's object, so a leaf renders as
		// 'children': []}.
		StringBuffer html = new StringBuffer("[]}");
		if (childMap != null && childMap.size() > 0) {
			Iterator its = childMap.keySet().iterator();
			html = new StringBuffer("[");
			while (its.hasNext()) {
				String currCId = (String) its.next();
				if (visitedIds.contains("," + currCId + ",")) {
					continue;
				}
				visitedIds = visitedIds.concat(currCId).concat(",");
				tempInst = (ThesaurusData) mRoot.get(currCId);
				// Recursing into the first child moves lastId away from currId, so a comma
				// precedes every child after the first.
				if (!lastId.equals(currId)) {
					html.append(",");
				}
				html.append("{'id': '").append(JavaScriptUtils.javaScriptEscape(tempInst.getId())).append("',");
				html.append("'name': '").append(JavaScriptUtils.javaScriptEscape(translate(tempInst.getName(), tempInst.getMenuVar()))).append("',");
				html.append("'parent': '").append(JavaScriptUtils.javaScriptEscape(tempInst.getParentNode())).append("',");
				html.append("'data': {'band':'', 'relation':''},");
				html.append("'children': ").append(getNodeChilds(mRoot, currCId, tempInst)).append("");
			}
			html.append("]");
			// The caller's closing brace is added only when at least one child was written.
			if (!lastId.equals(currId)) {
				html.append("}");
			}
		}

		return html.toString();
	}

	/**
	 * Comma-delimited ids already written, e.g. ",A,B,"; the surrounding commas make contains
	 * match whole ids only, and the check stops a node from being emitted twice or recursing
	 * forever.
	 */
	private static String visitedIds = ",";

	private static void getNodeHTML(StringBuffer sb, List lst, Map mRoot) {
		Iterator its = lst.iterator();
		int roots = 0;
		while (its.hasNext()) {
			String currId = ((ThesaurusData) its.next()).getId();
			if (currId == null || visitedIds.contains("," + currId + ",")) {
				continue;
			}
			visitedIds = visitedIds.concat(currId).concat(",");
			ThesaurusData tempInst = (ThesaurusData) mRoot.get(currId);

			// Each unvisited list entry becomes a top-level tree, while entries already written as
			// descendants are skipped.
			if (roots++ > 0) {
				sb.append(",");
			}
			sb.append("{'id': '").append(JavaScriptUtils.javaScriptEscape(tempInst.getId())).append("',");
			sb.append("'name': '").append(JavaScriptUtils.javaScriptEscape(translate(tempInst.getName(), tempInst.getMenuVar()))).append("',");
			sb.append("'parent': '").append(JavaScriptUtils.javaScriptEscape(tempInst.getParentNode())).append("',");
			sb.append("'children': ").append(getNodeChilds(mRoot, currId, tempInst)).append("");
		}
		// Several roots are written as a list of trees.
		if (roots > 1) {
			sb.insert(0, "[").append("]");
		}
	}
}
