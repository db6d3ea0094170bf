/*
 * Holds one thesaurus node with its id, name, parent id, menu variable and a map of children.
 */
package evreren.common;

import java.util.HashMap;
import java.util.Map;

public class ThesaurusData {

	private String id;

	private String name;
	private String parentNode;
	private String menuVar;

	private Map childs;

	public String toString() {
		return "id=[" + id + "]-name=[" + name + "]-parentNode=["
				+ parentNode + "]-childs=[" + getChilds().size() + "]";
	}

	/**
	 * When no map was set, each call returns a new empty HashMap without storing it, so entries
	 * put into it are not kept; setChilds attaches a map. toString relies on this to print 0
	 * children when none are set.
	 */
	public Map getChilds() {
		if (childs == null)
			return new HashMap();
		else
			return childs;
	}

	public void setChilds(Map childs) {
		this.childs = childs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentNode() {
		return parentNode;
	}

	public void setParentNode(String parentNode) {
		this.parentNode = parentNode;
	}

	public String getMenuVar() {
		return menuVar;
	}

	public void setMenuVar(String menuVar) {
		this.menuVar = menuVar;
	}
}
