/*
 * Renders keyboard access-key settings as an XML string holding a grid element and a butBar
 * element. The activation sequences and the key-to-name maps are filled through the setters, then
 * getAccessKeysXml reads them all in one pass. A section whose maps are set but whose activation
 * sequence is null is logged and left out instead of written.
 */
package com.evreren.common.cbc;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import evreren.util.logging.Log;

/**
 * Bean holding the access keys of the client browser control,
 * rendered as an xml string.
 */
public class AccessKeys {
	private String gridActivationSequence;
	private String butBarActivationSequence;
	/**
	 * Each map goes from an access key to a name, and both must be Strings because
	 * getAccessKeysXml casts them.
	 */
	private Map gridToolbar;
	private Map butBarButtons;
	private Map gridContextMenu;
	private Map gridFlipper;

	/**
	 * Used only to report the two missing-sequence cases in getAccessKeysXml.
	 */
	protected Log log = Log.getInstance();
	
	public String getGridActivationSequence() {
		return gridActivationSequence;
	}

	public String getButBarActivationSequence() {
		return butBarActivationSequence;
	}

	public Map getGridToolbar() {
		return gridToolbar;
	}

	public Map getButBarButtons() {
		return butBarButtons;
	}

	public Map getGridContextMenu() {
		return gridContextMenu;
	}

	public Map getGridFlipper() {
		return gridFlipper;
	}

	public void setGridActivationSequence(String gridActivationSequence) {
		this.gridActivationSequence = gridActivationSequence;
	}

	public void setButBarActivationSequence(String butBarActivationSequence) {
		this.butBarActivationSequence = butBarActivationSequence;
	}

	public void setGridToolbar(Map gridToolbar) {
		this.gridToolbar = gridToolbar;
	}

	public void setButBarButtons(Map butBarButtons) {
		this.butBarButtons = butBarButtons;
	}

	public void setGridContextMenu(Map gridContextMenu) {
		this.gridContextMenu = gridContextMenu;
	}

	public void setGridFlipper(Map gridFlipper) {
		this.gridFlipper = gridFlipper;
	}
	
	/**
	 * Entries within each map appear in that map's iteration order.
	 */
	public String getAccessKeysXml() {
		StringBuffer accessKeys = new StringBuffer(1024);
		Set keys = null;
		Set values = null;
		Iterator mapIt = null;
		String key = null;
		
		accessKeys.append("<AccessKeys>");
		
		// The grid element is written unless the sequence is null while some grid map is set. With
		// everything null it is still written, and the attribute then reads
		// ActivationSequence="null".
		if (this.gridActivationSequence == null &&
		(this.gridToolbar != null || this.gridContextMenu != null || this.gridFlipper != null)) {
			log.error("null value for gridActivationSequence property in bean");
		} else {
			accessKeys.append("<grid ActivationSequence=\"").append(gridActivationSequence).append("\">");
			if (this.gridToolbar != null) {
				keys = this.gridToolbar.keySet();
			mapIt = keys.iterator();
			while (mapIt.hasNext()) {
				key = (String) mapIt.next();
				
				// Toolbar entries carry the name twice, once in a single-quoted name attribute and
				// once as the element text.
				accessKeys.append("<AccessKey key=\"").append(key).append("\" name='").append((String) this.gridToolbar.get(key)).append("'>");
				accessKeys.append((String) this.gridToolbar.get(key)).append("</AccessKey>");
			}
		}
		
		if (this.gridContextMenu != null) {
			keys = this.gridContextMenu.keySet();
			mapIt = keys.iterator();
			while (mapIt.hasNext()) {
				key = (String) mapIt.next();
				// Context-menu and flipper entries are empty elements that carry key and name
				// attributes.
				accessKeys.append("<PopAccessKey key=\"").append(key).append("\" name=\"").append((String) this.gridContextMenu.get(key)).append("\"/>");
			}
		}
		
		if (this.gridFlipper != null) {
			keys = this.gridFlipper.keySet();
			mapIt = keys.iterator();
			while (mapIt.hasNext()) {
				key = (String) mapIt.next();
				accessKeys.append("<flip key=\"").append(key).append("\" name=\"").append((String) this.gridFlipper.get(key)).append("\"/>");
			}
		}
		accessKeys.append("</grid>");
		}
		
		// Same rule as for the grid: a null sequence leaves the section out only when
		// butBarButtons is set.
		if (this.butBarActivationSequence == null && this.butBarButtons != null) {
			log.error("null value for butBarActivationSequence property in bean");
		} else {
			accessKeys.append("<butBar ActivationSequence=\"").append(this.butBarActivationSequence).append("\">");
			if (this.butBarButtons != null) {
				keys = this.butBarButtons.keySet();
				mapIt = keys.iterator();
				while (mapIt.hasNext()) {
					key = (String) mapIt.next();
					// Button entries put the name only in the element text, with no name
					// attribute.
					accessKeys.append("<AccessKey key=\"").append(key).append("\">").append((String) this.butBarButtons.get(key)).append("</AccessKey>");
				}
			}
			accessKeys.append("</butBar>");
		}		
		accessKeys.append("</AccessKeys>");
		return accessKeys.toString();
	}

}
