/*
 * Reads the settings of a web-page tree from an XML string. The constructor parses it and copies
 * the root element's attributes into fields, which the getters then return unchanged. Browser,
 * first-load and multi-selection flags are true only for attributes equal to "true". The rest are
 * property names and a start code passed on as strings. No field changes after construction.
 */
package evreren.common;

import org.w3c.dom.Element;

import evreren.util.logging.Log;
import evreren.util.xml.XmlToString;

/**
 * Représentation d'un arbre dans une page web.
 */
public class TreeContext {

    private String treeVarName;
    private boolean isMoz = false;
    private boolean isChrome = false;
    private boolean isIE10_P = false;
    private boolean isIE10 = false;
    private boolean isIE11 = false;
    private boolean isMultiSelection = false;
    private boolean isFirstLoad = false;
    private String property = null;
    private String idProperty = null;
    private String children = null;
    private String pIdProperty = null;
    private String startWithCode = null;
    private String titleProperty = null;
    /**
     * Shared Log instance; the constructor traces only when level 5 is loggable.
     */
    protected Log log = Log.getInstance();

    public TreeContext(String cXml) {

        // The raw XML is traced before it is parsed.
        if (log.isLoggable(5)) {
            log.trace(cXml);
        }
        Element tree = XmlToString.stringToXml(cXml).getDocumentElement();

        // Element.getAttribute returns an empty string for an absent attribute, so a missing flag
        // reads as false. The match is case-sensitive, so "TRUE" also gives false.
        isMoz = tree.getAttribute("isMoz").equals("true");
        isChrome = tree.getAttribute("isChrome").equals("true");
        isIE10 = tree.getAttribute("isIE10").equals("true");
        isIE11 = tree.getAttribute("isIE11").equals("true");
        // Derived flag that is true when either IE flag is set. For example, isIE10="false" and
        // isIE11="true" gives true.
        isIE10_P = (isIE10 || isIE11);
        isFirstLoad = tree.getAttribute("isFirstLoad").equals("true");
        isMultiSelection = tree.getAttribute("isMultiSelection").equals("true");
        treeVarName = tree.getAttribute("treeVarName");
        
        // Absent attributes give empty strings here, not null, so the null initializers of these
        // fields are always overwritten.
        property = tree.getAttribute("property");
        idProperty = tree.getAttribute("idProperty");
        pIdProperty = tree.getAttribute("pIdProperty");
        titleProperty = tree.getAttribute("titleProperty");
        children = tree.getAttribute("children");
        startWithCode = tree.getAttribute("startWithCode");
    }

    public boolean getIsIE10() {
        return isIE10;
    }

    public boolean getIsIE11() {
        return isIE11;
    }

    public boolean getIsIE10_P() {
        return isIE10_P;
    }

    public String getTreeVarName() {
        return treeVarName;
    }

    public boolean getIsMoz() {
        return isMoz;
    }

    public boolean getIsChrome() {
        return isChrome;
    }

    public boolean getIsMultiSelection() {
        return isMultiSelection;
    }

    public boolean getIsFirstLoad() {
        return isFirstLoad;
    }

    public String getProperty() {
        return property;
    }

    public String getIdProperty() {
        return idProperty;
    }

    public String getChildren() {
        return children;
    }

    public String getPIdProperty() {
        return pIdProperty;
    }

    public String getStartWithCode() {
        return startWithCode;
    }

    public String getTitleProperty() {
        return titleProperty;
    }

}
