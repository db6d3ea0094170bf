/*
 * Holds the display settings of one grid cell or row and turns them into attribute text. Callers
 * fill it through setters and through the two ordered maps fed by setAttribute and setProperty.
 * getCellAttributes then gives name="value" pairs for every non-null field, while
 * getCellAttributesForHTML gives an inline style block plus title, description and cell XML data.
 * Both end by passing the maps to appendAttributesFromList, which writes each entry and gathers
 * property names into devpropsname. After reset, an instance can describe another cell.
 */
package evreren.common;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

import evreren.util.StringUtil;
import evreren.util.logging.Log;

public class CellData implements Serializable {
    /**
     * Used only to record exceptions thrown while encoding attribute and property values.
     */
    protected Log log = Log.getInstance();
	/**
	 * The three link states; isLink starts at DEFISLINK, and setIsLink stores any int without
	 * checking it against these.
	 */
	public final static int ISLINK = 1;
	public final static int NOLINK = 0;
	public final static int DEFISLINK = 2;
	/**
	 * The three negative-number settings; allowNegative starts at DEF_NEGATIVE and reset leaves it
	 * unchanged.
	 */
	public final static int ALLOW_NEGATIVE = 0;
	public final static int BAR_NEGATIVE = 1;
	public final static int DEF_NEGATIVE = 2;
	/**
	 * Icon codes for setRowIcon; reset puts the icon back to DEFAULT_ICON.
	 */
	public final static int DEFAULT_ICON = 0;
	public final static int ADD_ICON = 1;
	public final static int MODIFY_ICON = 2;
	public final static int DELETE_ICON = 3;

	// cell values to allow zero or not
	public final static int ALLOWZERO = 0;
	public final static int BARZERO = 1;
	public final static int DEFALLOWZERO = 2;

	/**
	 * Free-form attributes, created on the first setAttribute call; keys are the given name plus
	 * _ATT, and values are stored URL-encoded. Insertion order is kept, so entries are written in
	 * the order first set, and setting a name again replaces its value in place.
	 */
	private LinkedHashMap lstAtt = null;
	/**
	 * Same scheme as lstAtt with the suffix _PROP; the names of these entries also feed the
	 * devpropsname list.
	 */
	private LinkedHashMap lstProp = null;

	private boolean isReadOnly = false;
	private boolean multiSelectionDisabled = false;
	private boolean ismultiSelectionChecked = false;
	private boolean required = false;
	private boolean userManagedOlapRow = false;
	private boolean olapRow = true;

	/**
	 * allowZero, isLink and allowNegative start at their DEF constants, and cType stays -1 until
	 * setDynamicHeadCellType; reset restores icon, cType and isLink but leaves allowZero,
	 * maxLength and allowNegative as they were.
	 */
	private int allowZero = DEFALLOWZERO;
	private int isLink = DEFISLINK;
	private int maxLength = -1;
	private int icon = DEFAULT_ICON;
	private int cType = -1;
	private int allowNegative = DEF_NEGATIVE;
	private String color;
	private String bgColor;
	private String value;
	private String id;
	private String fontWeight;
	private String fontFamily;
	private String fontStyle;
	private String textDecoration;
	private String fontSize;
	private String postFix;
	private String preFix;
	private String numberFormat;
	private String numberFormatType;
	private String numberFormatMap;
	private String title;
	private String description;
	private String formatText;
	private String formatSeparator;
	private String align;

	private String isDropDownList;
	private String dDwnListAction;
	private String dDwnHasFlipp;
	private String dDwnNbRec;
	private String dDwnOneShotData;
	private String dDwnMaxHeight;
	private String numIndicator;
	private String indentLevel;
	/**
	 * The icon settings have only getters and setters: neither attribute method writes them, and
	 * reset does not clear them.
	 */
	private String iconProperty;
	private String iconHeight;
	private String iconWidth;
	private String useImgAsIcon;

	/**
	 * Null until set; the bounds appear in neither attribute string, and rowHeight is written only
	 * by getCellAttributesForHTML, as a pixel height.
	 */
	private Double maximumValue = null;
	private Double minimumValue = null;
	private Integer rowHeight = null;
	/**
	 * Written only by getCellAttributesForHTML, as cellXmlData, and only when it has
	 * non-whitespace content.
	 */
	private String cellXmlUpdates;


	/**
	 * Sets the four most-used fields and leaves the rest at their defaults; getCellData in
	 * AdvancedDataHandler calls it with only the value filled in.
	 */
	public CellData(String id, String value, String color, String bgColor) {
		this.color = color;
		this.bgColor = bgColor;
		this.id = id;
		this.value = value;
	}

	public CellData() {
	}
	/**
	 * Clears the per-cell state so one instance can describe the next cell: strings and bounds go
	 * to null, the boolean flags return to their initial values, and both maps are emptied.
	 * iconProperty, iconHeight, iconWidth, useImgAsIcon, maxLength, allowZero and allowNegative
	 * keep their values.
	 */
	public void reset() {
		color = null;
		bgColor = null;
		value = null;
		id = null;
		fontFamily = null;
		fontWeight = null;
		title = null;
		description = null;
		formatText = null;
		formatSeparator = null;
		isDropDownList = null;
		dDwnListAction = null;
		dDwnHasFlipp = null;
		dDwnNbRec = null;
		dDwnOneShotData = null;
		dDwnMaxHeight = null;
		rowHeight = null;
		fontStyle = null;
		postFix = null;
		preFix = null;
		textDecoration = null;
		fontSize = null;
		maximumValue = null;
		minimumValue = null;
		numberFormat = null;
		numberFormatType = null;
		numberFormatMap = null;
		icon = DEFAULT_ICON;
		isReadOnly = false;
		required = false;
		olapRow = true;
		userManagedOlapRow = false;
		cType = -1;
		isLink = DEFISLINK;

		// Emptying the maps instead of nulling them keeps them allocated for the next cell.
		if (lstAtt != null)
			lstAtt.clear();
		if (lstProp != null)
			lstProp.clear();

		cellXmlUpdates = null;
		multiSelectionDisabled = false;
		ismultiSelectionChecked = false;
		numIndicator = null;
		indentLevel = null;
		align = null;
	}
	public void setColor(String color) {
		this.color = color;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Expects one of the *_ICON codes, but any int is stored as given.
	 */
	public void setRowIcon(int icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPostFix(String postFix) {
		this.postFix = postFix;
	}

	public void setAllowZero(int allow) {
		this.allowZero = allow;
	}

	public void setReadOnly(boolean isRo) {
		this.isReadOnly = isRo;
	}

	public void setIsLink(int isLink) {
		this.isLink = isLink;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setUserManagedOlapRow(boolean userManagedOlapRow) {
		this.userManagedOlapRow = userManagedOlapRow;
	}

	public void setFontFamily(String family) {
		this.fontFamily = family;
	}

	public void setFontStyle(String style) {
		this.fontStyle = style;
	}

	public void setFontWeight(String weight) {
		this.fontWeight = weight;
	}

	/**
	 * Any non-positive length becomes -1, so 0 and -5 both read back as -1, while 50 stays 50.
	 */
	public void setMaxLength(int maxLength) {
		if (maxLength <= 0) {
			maxLength = -1;
		}
		this.maxLength = maxLength;
	}

	public void setTextDecoration(String textDecoration) {
		this.textDecoration = textDecoration;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	public void setNumberFormatType(String numberFormatType) {
		this.numberFormatType = numberFormatType;
	}

	public void setNumberFormatMap(String numberFormatMap) {
		this.numberFormatMap = numberFormatMap;
	}

	public void setAllowNegative(int allowNegative) {
		this.allowNegative = allowNegative;
	}

	public void setMaximumValue(Double maximumValue) {
		this.maximumValue = maximumValue;
	}

	public void setMinimumValue(Double minimumValue) {
		this.minimumValue = minimumValue;
	}

	public void setOlapRow(boolean olapRow) {
		this.olapRow = olapRow;
	}

	public void setRowHeight(Integer rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setCellXmlUpdates(String cellXmlUpdates) {
		this.cellXmlUpdates = cellXmlUpdates;
	}

	public String getColor() {
		return color;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getValue() {
		return value;
	}

	public String getId() {
		return id;
	}

	public String getPostFix() {
		return postFix;
	}

	public int getRowIcon() {
		return this.icon;
	}

	/**
	 * isReadOnly, required and the olap flags appear in neither attribute string; they are read
	 * back only through these getters.
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	public int isLink() {
		return isLink;
	}

	public int getAllowZero() {
		return allowZero;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isUserManagedOlapRow() {
		return userManagedOlapRow;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public String getFontWeight() {
		return this.fontWeight;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getTextDecoration() {
		return textDecoration;
	}

	public String getFontSize() {
		return fontSize;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public String getNumberFormatType() {
		return numberFormatType;
	}

	public String getNumberFormatMap() {
		return numberFormatMap;
	}

	public int getAllowNegative() {
		return this.allowNegative;
	}

	public Double getMaximumValue() {
		return maximumValue;
	}

	public Double getMinimumValue() {
		return minimumValue;
	}

	public boolean isOlapRow() {
		return olapRow;
	}

	public Integer getRowHeight() {
		return rowHeight;
	}

	public String getCellXmlUpdates() {
		return cellXmlUpdates;
	}

	/**
	 * Stores value under attName + "_ATT". A null value is ignored, leaving any earlier entry for
	 * that name in place. The value is URL-encoded as UTF-8, and the plus signs that the encoding
	 * gives for spaces are turned back into spaces. So "a b&c" is stored as "a b%26c", while a
	 * literal plus was already encoded as %2B and survives.
	 */
	public void setAttribute(String attName, String value) {
		if (value == null) {
			return;
		}
		if (lstAtt == null) {
			lstAtt = new LinkedHashMap();
		}
		try {
			value = URLEncoder.encode(value, "UTF-8");
			value = value.replaceAll("[\\+]", " ");
			lstAtt.put(attName + "_ATT", value);
		} catch (Exception ex) {
                        // An encoding failure is only logged, and the entry is then not stored.
                        log.error(ex, "");
		}
	}
	/**
	 * Same encoding and storage as setAttribute, but under propName + "_PROP" and without the null
	 * check: a null value goes straight to the encoder, any exception is logged, and the map has
	 * already been created.
	 */
	public void setProperty(String propName, String value) {

		if (lstProp == null) {
			lstProp = new LinkedHashMap();
		}
        try {
         			value = URLEncoder.encode(value, "UTF-8");
         			value = value.replaceAll("[\\+]", " ");
                lstProp.put(propName + "_PROP", value);
        } catch (Exception ex) {
                        log.error(ex, "");
        }
	}
	/**
	 * Takes the bare name and returns the stored URL-encoded value, or null when the map was never
	 * created or held no such entry.
	 */
	public String removeAttribute(String attName) {
		String value = null;
		if (lstAtt != null) {
			value = (String) lstAtt.remove(attName + "_ATT");
		}
		return value;
	}

	/**
	 * Mirror of removeAttribute for the _PROP map; removing a property also drops its name from
	 * the next devpropsname list.
	 */
	public String removeProperty(String propName) {
		String value = null;
		if (lstProp != null) {
			value = (String) lstProp.remove(propName + "_PROP");
		}
		return value;
	}

	/**
	 * Builds name="value" pairs, each with a leading space, for every non-null field in a fixed
	 * order. Apart from description, field values are written exactly as set, and the cell value
	 * itself is not part of the output. An instance with nothing set yields an empty string, while
	 * id "c1" and color "red" yield ' id="c1" color="red"'.
	 */
	public String getCellAttributes() {
		StringBuffer sb = new StringBuffer(1024);
		if (id != null) {
			sb.append(" id=\"").append(id).append("\"");
		}
		if (postFix != null) {
			sb.append(" postFix=\"").append(postFix).append("\"");
		}
		if (preFix != null) {
			sb.append(" preFix=\"").append(preFix).append("\"");
		}
		if (color != null) {
			sb.append(" color=\"").append(color).append("\"");
		}
		if (bgColor != null) {
			sb.append(" bgColor=\"").append(bgColor).append("\"");
		}
		if (fontFamily != null) {
			sb.append(" fontFamily=\"").append(fontFamily).append("\"");
		}
		if (fontStyle != null) {
			sb.append(" fontStyle=\"").append(fontStyle).append("\"");
		}
		if (fontWeight != null) {
			sb.append(" fontWeight=\"").append(fontWeight).append("\"");
		}
		if (fontSize != null) {
			sb.append(" fontSize=\"").append(fontSize).append("\"");
		}
		if (textDecoration != null) {
			sb.append(" textDecoration=\"").append(textDecoration).append("\"");
		}
		if (title != null) {
			sb.append(" title=\"").append(title).append("\"");
		}
		// Escaped for the quoted attribute: &, <, > and double quotes.
		if (description != null) {
			sb.append(" description=\"").append(
				StringUtil.escapeString(description)).append("\"");
		}
		if (formatText != null) {
			sb.append(" formatText=\"").append(formatText).append("\"");
		}
		if (formatSeparator != null) {
			sb.append(" formatSeparator=\"").append(formatSeparator).
				append("\"");
		}
		if (isDropDownList != null) {
			sb.append(" isDropDownList=\"").append(isDropDownList).append("\"");
		}
		if (dDwnListAction != null) {
			sb.append(" dDwnListAction=\"").append(dDwnListAction).
				append("\"");
		}
		if (dDwnHasFlipp != null) {
			sb.append(" dDwnHasFlipp=\"").append(dDwnHasFlipp).append("\"");
		}
		if (dDwnNbRec != null) {
			sb.append(" dDwnNbRec=\"").append(dDwnNbRec).append("\"");
		}
		if (dDwnOneShotData != null) {
			sb.append(" dDwnOneShotData=\"").append(dDwnOneShotData).
				append("\"");
		}
		if (dDwnMaxHeight != null) {
			sb.append(" dDwnMaxHeight=\"").append(dDwnMaxHeight).append("\"");
		}
		if (numIndicator != null) {
			sb.append(" numIndicator=\"").append(numIndicator).append("\"");
		}
		if (align != null) {
		    sb.append(" align=\"").append(align).append("\"");
		}
		if (indentLevel != null) {
			sb.append(" indentLevel=\"").append(indentLevel).append("\"");
		}
		// The maps come last, attributes before properties, each in the order its entries were
		// first inserted.
		appendAttributesFromList(lstAtt, sb);
		appendAttributesFromList(lstProp, sb);

		return sb.toString();
	}
    /**
     * Produces HTML cell markup: a single-quoted style attribute with the CSS declarations of the
     * non-null style fields, HTML-escaped, then title, description, both maps and cell XML data.
     * The style attribute is always written, so an empty instance yields " style='' ". With color
     * "red" and rowHeight 24, the style reads "color:red; height:24px;".
     */
    public String getCellAttributesForHTML() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append(" style='");
        if (color != null) {
            sb.append("color:").append(HtmlUtils.htmlEscape(color)).
                    append(";");
        }
        if (bgColor != null) {
            sb.append(" background-color:").append(HtmlUtils.htmlEscape(bgColor)).
                    append(";");
        }
        if (fontFamily != null) {
            sb.append(" font-family:").append(HtmlUtils.htmlEscape(fontFamily)).
                    append(";");
        }
        if (fontStyle != null) {
            sb.append(" font-style:").append(HtmlUtils.htmlEscape(fontStyle)).
                    append(";");
        }
        if (fontWeight != null) {
            sb.append(" font-weight:").append(HtmlUtils.htmlEscape(fontWeight)).
                    append(";");
        }
        if (fontSize != null) {
            sb.append(" font-size:").append(HtmlUtils.htmlEscape(fontSize)).
                    append(";");
        }
        if (textDecoration != null) {
            sb.append(" text-decoration:").append(HtmlUtils.htmlEscape(textDecoration)).
                    append(";");
        }
        // rowHeight is written as pixels, and indentLevel likewise becomes text-indent in px, so
        // indentLevel "10" gives text-indent:10px.
        if (rowHeight != null) {
            sb.append(" height:").append(String.valueOf(rowHeight)).append("px;");
        }
        if (indentLevel != null) {
            sb.append(" text-indent:").append(HtmlUtils.htmlEscape(indentLevel)).
                    append("px;");
        }
        // Closes the style value; everything after this is a separate attribute.
        sb.append("' ");
        if (title != null) {
            sb.append(" title=\"").append(HtmlUtils.htmlEscape(title)).
                    append("\" ");
        }
        if (description != null) {
            sb.append(" description=\"").append(
                    StringUtil.escapeString(description)).append("\"");
        }
        // Map values are emitted in their stored URL-encoded form and are not HTML-escaped again.
        appendAttributesFromList(lstAtt, sb);
        appendAttributesFromList(lstProp, sb);
        // Whitespace-only XML data is skipped, so "  " writes nothing.
        if (cellXmlUpdates != null && !cellXmlUpdates.trim().equals("")) {
            sb.append(" cellXmlData=\"").append(StringUtil.escapeString(cellXmlUpdates)).
                    append("\" ");
        }

        return sb.toString();
    }

	/**
	 * No constants define these type codes; the int is stored as given, and reset returns it to
	 * -1.
	 */
	public void setDynamicHeadCellType(int type) {
		this.cType = type;
	}

	public int getDynamicHeadCellType() {
		return this.cType;
	}

	/**
	 * Writes each entry as ' key="value"' with the stored key, suffix included, and collects the
	 * part of each key before its first _PROP into a comma list. Properties a and b give '
	 * a_PROP="1" b_PROP="2" devpropsname=",a,b," ', because every name gets a leading comma and
	 * one more comma is added at the end. A null map writes nothing.
	 */
	private static void appendAttributesFromList(LinkedHashMap list,
		StringBuffer sb) {
		if (list != null) {
			Iterator it = list.entrySet().iterator();
			Map.Entry e;
			String prop = "";
			String propsName = "";
			while (it.hasNext()) {
				e = (Map.Entry) it.next();
				sb.append(" ").append(e.getKey()).append("=").append("\"")
					.append(e.getValue()).append("\"");
				prop = (String) e.getKey();
				// Attribute keys end in _ATT and add nothing here unless the attribute name itself
				// contains _PROP.
				int in = prop.indexOf("_PROP");
				if (in > -1) {
					prop = prop.substring(0, in);
					propsName += "," + prop;
				}
			}
			// Skipped when no key held _PROP, so the attribute map normally adds no devpropsname.
			if (!"".equals(propsName)) {
				sb.append(" devpropsname=\"").append(HtmlUtils.htmlEscape(propsName))
					.append(",\" ");
			}
		}
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormatText() {
		return formatText;
	}

	public void setFormatText(String formatText) {
		this.formatText = formatText;
	}

	public String getFormatSeparator() {
		return formatSeparator;
	}

	public void setFormatSeparator(String formatSeparator) {
		this.formatSeparator = formatSeparator;
	}

	/**
	 * Drop-down settings are kept as strings and written unchanged, and only by getCellAttributes.
	 */
	public String getIsDropDownList() {
		return isDropDownList;
	}

	public void setIsDropDownList(String isDropDownList) {
		this.isDropDownList = isDropDownList;
	}

	public String getDDwnListAction() {
		return dDwnListAction;
	}

	public void setDDwnListAction(String dwnListAction) {
		dDwnListAction = dwnListAction;
	}

	public String getDDwnHasFlipp() {
		return dDwnHasFlipp;
	}

	public void setDDwnHasFlipp(String dwnHasFlipp) {
		dDwnHasFlipp = dwnHasFlipp;
	}

	public String getDDwnNbRec() {
		return dDwnNbRec;
	}

	public void setDDwnNbRec(String dwnNbRec) {
		dDwnNbRec = dwnNbRec;
	}

	public String getDDwnOneShotData() {
		return dDwnOneShotData;
	}

	public void setDDwnOneShotData(String dwnOneShotData) {
		dDwnOneShotData = dwnOneShotData;
	}

	public String getDDwnMaxHeight() {
		return dDwnMaxHeight;
	}

	public void setDDwnMaxHeight(String dwnMaxHeight) {
		dDwnMaxHeight = dwnMaxHeight;
	}

	public boolean isMultiSelectionDisabled() {
		return multiSelectionDisabled;
	}

	public void setMultiSelectionDisabled(boolean multiSelectionDisabled) {
		this.multiSelectionDisabled = multiSelectionDisabled;
	}

	public String getNumIndicator() {
		return numIndicator;
	}

	public void setNumIndicator(String numIndicator) {
	    this.numIndicator = numIndicator;
	}

	public String getIconProperty() {
		return iconProperty;
	}

	public void setIconProperty(String iconProperty) {
		this.iconProperty = iconProperty;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(String iconHeight) {
		this.iconHeight = iconHeight;
	}

	public String getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(String iconWidth) {
		this.iconWidth = iconWidth;
	}

	public String getUseImgAsIcon() {
		return useImgAsIcon;
	}

	public void setUseImgAsIcon(String useImgAsIcon) {
		this.useImgAsIcon = useImgAsIcon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPreFix() {
	    return preFix;
	}

	public void setPreFix(String preFix) {
	    this.preFix = preFix;
	}

	/**
	 * getCellAttributes writes indentLevel raw, while getCellAttributesForHTML writes it as an
	 * HTML-escaped text-indent in pixels.
	 */
	public String getIndentLevel() {
		return this.indentLevel;
	}

	public void setIndentLevel(String indentLevel) {
		this.indentLevel = indentLevel;
	}

	/**
	 * reset clears this flag together with multiSelectionDisabled, and neither attribute method
	 * writes either flag.
	 */
	public boolean isIsmultiSelectionChecked() {
	    return ismultiSelectionChecked;
	}

	public void setIsmultiSelectionChecked(boolean ismultiSelectionChecked) {
	    this.ismultiSelectionChecked = ismultiSelectionChecked;
	}
}
