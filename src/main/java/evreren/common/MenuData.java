package evreren.common;

/**
 * One item of a drop-down or tree menu: its id (the menu variable, also the dictionary key of
 * its label), its name and whether it is a leaf.
 */
public class MenuData {

	private String id;
	private String name;
	private boolean leaf;

	public MenuData(String id, String name, boolean leaf) {
		this.id = id;
		this.name = name;
		this.leaf = leaf;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isLeaf() {
		return leaf;
	}
}
