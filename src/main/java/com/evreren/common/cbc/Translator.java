/*
 * Builds an XML string of translated user-interface texts from per-component maps that pair a tag
 * name with a dictionary key. getTranslationsXml writes one section element per non-null map,
 * appendTags turns each entry into a tag holding CDATA text, and translateKey resolves each key
 * through the DictionaryMgrBO in the session attribute dictTNS together with menuVar. When a
 * lookup cannot run, the key text itself is used.
 */
package com.evreren.common.cbc;

import com.evreren.tns.bo.util.DictionaryMgrBO;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import evreren.util.logging.Log;

/**
 * Bean holding the translation keys of the client browser control,
 * rendered as an xml string with the translated texts.
 */
public class Translator {
	/**
	 * Each section map goes from a child tag name to the dictionary key whose translation becomes
	 * that tag's text. Map keys and values must be Strings, or appendTags throws
	 * ClassCastException.
	 */
	private Map calendar;
	private Map grid;
	private Map time;
	private Map form;
	private Map lookup;
	private Map butbar;
	private Map tree;
	private Map navigator;
	private Map favorites;
	private Map resetSession;
	private Map embedDialog;
	private Map closeDialog;
	

	/**
	 * Passed to translate with every key. While it is null, no dictionary is consulted, and each
	 * key is logged and returned untranslated.
	 */
	private String menuVar;
	/**
	 * Reassigned from the session on each translateKey call, so it only reflects the request
	 * translated most recently by this instance.
	 */
	private DictionaryMgrBO dictTNS = null;

	protected Log log = Log.getInstance();
		
	/**
	 * When non-null, getTranslationsXml returns this text as is, without building anything or
	 * reading the request.
	 */
	private String translatedXml = null; 
	
	public Map getCalendar() {
		return calendar;
	}

	public Map getGrid() {
		return grid;
	}

	public String getMenuVar() {
		return menuVar;
	}

	public Map getTime() {
		return time;
	}

	public Map getForm() {
		return form;
	}

	public Map getLookup() {
		return lookup;
	}

	public Map getButbar() {
		return butbar;
	}

	public Map getTree() {
		return tree;
	}

	public Map getNavigator() {
		return navigator;
	}	

	public void setCalendar(Map calendar) {
		this.calendar = calendar;
	}

	public void setGrid(Map grid) {
		this.grid = grid;
	}

		public void setMenuVar(String menuVar) {
			this.menuVar = menuVar;
		}

		public void setTime(Map time) {
			this.time = time;
		}

		public void setForm(Map form) {
			this.form = form;
		}

		public void setLookup(Map lookup) {
			this.lookup = lookup;
		}

		public void setButbar(Map butbar) {
			this.butbar = butbar;
		}

		public void setTree(Map tree) {
			this.tree = tree;
		}

		public void setNavigator(Map navigator) {
			this.navigator = navigator;
		}
		
	/**
	 * @param request
	 * @return Returns the translations as a xml string
	 */			
	public String getTranslationsXml(HttpServletRequest request) {
		if (translatedXml != null) {
			return translatedXml;
		}
		
		// Sections are written in a fixed order. A null map leaves its element out, while an empty
		// map still gives an empty element such as <grid></grid>.
		StringBuffer translation = new StringBuffer(4096);
		translation.append("<translator>");
		if (this.calendar != null) {
			translation.append("<calendar>");
			appendTags(translation, this.calendar, request);
			translation.append("</calendar>");
		}
		
		if (this.grid != null) {
			translation.append("<grid>");
			appendTags(translation, this.grid, request);
			translation.append("</grid>");
		}
		
		if (this.form != null) {
			translation.append("<form>");
			appendTags(translation, this.form, request);
			translation.append("</form>");
		}
		if (this.butbar != null) {
			translation.append("<butbar>");
			appendTags(translation, this.butbar, request);
			translation.append("</butbar>");
		}
		if (this.time != null) {
			translation.append("<time>");
			appendTags(translation, this.time, request);
			translation.append("</time>");
		}
		if (this.lookup != null) {
			translation.append("<lookup>");
			appendTags(translation, this.lookup, request);
			translation.append("</lookup>");
		}
		if (this.tree != null) {
			translation.append("<tree>");
			appendTags(translation, this.tree, request);
			translation.append("</tree>");
		}
		if (this.navigator != null) {
			translation.append("<navigator>");
			appendTags(translation, this.navigator, request);
			translation.append("</navigator>");
		}
		if (this.favorites != null) {
			translation.append("<favorites>");
			appendTags(translation, this.favorites, request);
			translation.append("</favorites>");
		}
		if (this.resetSession != null) {
			translation.append("<resetSession>");
			appendTags(translation, this.resetSession, request);
			translation.append("</resetSession>");
		}
		if (this.embedDialog != null) {
			translation.append("<embedDialog>");
			appendTags(translation, this.embedDialog, request);
			translation.append("</embedDialog>");
		}
		if (this.closeDialog != null) {
			translation.append("<closeDialog>");
			appendTags(translation, this.closeDialog, request);
			translation.append("</closeDialog>");
		}
		
		translation.append("</translator>");
		
		// The built text is returned without being stored in translatedXml, so each call rebuilds
		// it and translates every key again.
		return translation.toString();
	}
	
	/**
	 * Tags follow the map's iteration order. For example, an entry title -> cal.title with no
	 * dictionary in the session gives <title><![CDATA[cal.title]]></title>.
	 */
	private void appendTags(StringBuffer translation, Map comp, HttpServletRequest request) {
		Iterator tagNames = comp.keySet().iterator();
		while (tagNames.hasNext()) {
			String name = (String) tagNames.next();
			String value = this.translateKey((String) comp.get(name), request);
			translation.append("<").append(name).append(">");
			translation.append("<![CDATA[").append(value).append("]]>");
			translation.append("</").append(name).append(">");
		}
	}

	/**
	 * Falls back to the key itself in three cases: menuVar is null, the session has no dictTNS
	 * attribute, or translate throws. Only the first and last cases are logged.
	 */
	private String translateKey(String key, HttpServletRequest request) {
		String returnedKey = null;
		
		if (this.menuVar == null) {
			log.error("null value for \"menuVar\" property in com.evreren.common.cbc.Translator bean");
			returnedKey = key;
		} else {			
			// getSession() with no argument creates a session when the request has none, so this
			// lookup can start one.
			dictTNS = (DictionaryMgrBO)request.getSession().getAttribute("dictTNS");
			if (dictTNS != null) {
				try {
					returnedKey = dictTNS.translate(key, this.menuVar);
				} catch (Exception ex) {
					log.error(ex, "");
					returnedKey = key;
				}
			}
			else {
				returnedKey = key;				
			}
		}
			
		return returnedKey;
	}

	public Map getFavorites() {
		return favorites;
	}

	public void setFavorites(Map favorites) {
		this.favorites = favorites;
	}

	public Map getResetSession() {
		return resetSession;
	}

	public void setResetSession(Map resetSession) {
		this.resetSession = resetSession;
	}

	public Map getEmbedDialog() {
		return embedDialog;
	}

	public void setEmbedDialog(Map embedDialog) {
		this.embedDialog = embedDialog;
	}

	public void setCloseDialog(Map closeDialog) {
		this.closeDialog = closeDialog;
	}

	public Map getCloseDialog() {
		return closeDialog;
	}
}
