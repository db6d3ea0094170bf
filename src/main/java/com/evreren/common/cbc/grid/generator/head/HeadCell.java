package com.evreren.common.cbc.grid.generator.head;

import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;

/**
 * <p>
 * cell object
 * </p>
 */
public class HeadCell {

    /** value */
    private String value = null;

    /** colSpan */
    private String colSpan = "0";

    /** rowSpan */
    private String rowSpan = "0";
    /** headOrLabel */
    private int headOrLabel = 1;
    /** level */
    private int level = 0;
    /** head index */
    private int headIndex = 0;
    /** cellType */
    private String cellType = null;
    /** visibility */
    private String visibility = null;
    /** parameter */
    private String parameter = null;
    /** mode */
    private String mode = null;
    /** linkTo */
    private String linkTo = null;
    /** negative */
    private String negative = null;

    /** max Value */
    private String maxValue = null;

    /** min Value */
    private String minValue = null;

    /** post fix */
    private String postFix = null;

    /** pre fix */
    private String preFix = null;

    /** Data Source */
    private String dataSource = null;

    /** Max Char */
    private String maxChar = null;

    /** required ? */
    private String required = null;

    /** default val */
    private String defaultVal = null;

    /** is it fixed? */
    private String fixed = null;

    /** Head Align */
    private String headAlign = "center";

    /** align */
    private String align = null;

    /** cell color */
    private String cellColor = null;

    /** cell background color */
    private String cellBgColor = null;

    /** text */
    private String text = null;

    /** dependency to another control */
    private String dependency = null;

    /** dependendcy source */
    private String dependencySrc = null;

    /** allow sorting ? */
    private String allowSorting = null;

    /** allow negative number ? */
    private String allowNegative = null;

    /** Allow Search ? */
    private String allowSearch = null;

    /** multi value ? */
    private String multiValue = null;

    /** xml property */
    private String xmlProperty = null;

    /** icon property */
    private String iconProperty = null;

    /** Icon height */
    private String iconHeight = null;

    /** Icon width */
    private String iconWidth = null;

    /** use img as icon */
    private String useImgAsIcon = null;

    /** font family */
    private String fontFamily = null;

    /** text decoration */
    private String textDecoration = null;

    /** font style */
    private String fontStyle = null;

    /** font weight */
    private String fontWeight = null;

    /** font size */
    private String fontSize = null;

    /** date mask */
    private String dateMask = null;

    /** Default Head */
    private String defaultHead = null;

    /** Trim */
    private String trim = null;

    /** head click action */
    private String onHeadClick = null;

    /** formatText */
    private String formatText = null;

    /** formatSeparator */
    private String formatSeparator = null;

    /** isDropDownList */
    private String isDropDownList = null;

    /** dDwnListAction */
    private String dDwnListAction = null;

    /** dDwnHasFlipp */
    private String dDwnHasFlipp = null;

    /** dDwnNbRec */
    private String dDwnNbRec = null;

    /** dDwnOneShotData */
    private String dDwnOneShotData = null;

    /** dDwnMaxHeight */
    private String dDwnMaxHeight = null;

    /** hasToolTip */
    private boolean hasToolTip = false;

    /** if set -> do not print a hyperlink if nothing to display */
    private boolean removeEmptyLink = false;

    /** used for lookup fields only, "false" otherwise */
    private String isAMDLkp = null;

    /** Vertical head */
    private String verticalHead = null;

    /** Vertical height */
    private String verticalHeight = null;

    /** Show Numeric Indicator? */
    private String numIndicator = null;

    /** title for tool tip */
    private String title = null;

    /** description */
    private String description = null;

    /** this table column must be used as the source for header level colors */
    private String levelProperty = null;

    /** head tool tip */
    private String headToolTip = null;

    /** target dbname */
    public String dbName = null;

    /** head id */
    public String headId = null;

    /** number format. users define the pattern, e.g. money: $#,##0.00 */
    public String nbFormat = null;

    /** number format type (money, number, ...) */
    public String nbFormatType = null;

    /** "+:+" or "-:(-)" */
    public String formatMap = null;

    /** head name */
    public String name = null;

    /** menu variable */
    public String menuVar = null;

    /** user code */
    public String userCode = null;

    /** type */
    public int type = 0;

    /** column index */
    public int index = 0;

    /** head type */
    public int hType = 0;

    /** does it have calculation to do? */
    public boolean requiresSpecialHandling = false;

    /** does it need an id? */
    public boolean requiresID = false;

    /** when true -> no formatting is needed! */
    public boolean noFormat = false;

    /** multi selection? */
    public boolean multiSelection = false;

    /** wrap head */
    public boolean wrapHeadder = false;

    /** show seconds? */
    public boolean showSec = false;

    /** use pm/am */
    public boolean useAmPm = false;

    /** use current time as the default time */
    public boolean setCurTime = false;

    /** property */
    protected String property = null;

    /** idProperty */
    protected String idProperty = null;

    /** Read only */
    protected String readOnly = null;

    /** rounding mode: round (default), ceiling, floor, trunc or truncate */
    protected int roundNumber = ROUND_NUM;

    /** allowZero? 0 allow, 1 allow only when no value exists, 2 default */
    int allowZero = DEFALLOWZERO;

    /** isLink? 0 no Link, 1 Link, 2 default */
    int isLink = DEFISLINK;

    /** allowEmpty? 0 - allow (default), 1 - no empty */
    int allowEmpty = ALLOWEMPTY;

    /** Constant define Number type column */
    public static final int NUMBER = 1;

    /** Constant define String type column */
    public static final int STRING = 2;

    /** Constant define Date type column */
    public static final int DATE = 3;

    /** Constant define Checkbox type column */
    public static final int CHECKBOX = 4;

    /** Constant define description type column */
    public static final int DESC = 5;

    /** Constant define time type column */
    public static final int TIME = 6;

    /** Constant define date time type column */
    public static final int DATE_TIME = 7;

    /** Constant define Dynamic type column */
    public static final int DYN = 8;

    /** Constant define Lookup type column */
    public static final int LOOKUP = 9;

    /** Constant define Combo type column */
    public static final int COMBO = 10;

    /** Constant define Separator column */
    public static final int SEPA = 11;

    /** Constant define Image column */
    public static final int IMG = 12;

    /** Constant define Color column */
    public static final int COLOR = 13;

    /** Constant to show that the number may be 0 */
    public static final int ALLOWZERO = 0;

    /** number could be 0 but only when no value exists */
    public static final int BARZERO = 1;

    /** Constant to let the program automatically set ALLOWZERO true or false */
    public static final int DEFALLOWZERO = 2;

    /** must be a link */
    public static final int ISLINK = 1;

    /** must not be a link */
    public static final int NOLINK = 0;

    /** could be a link, default */
    public static final int DEFISLINK = 2;

    /** allow empty value, default */
    public static final int ALLOWEMPTY = 0;

    /** do not allow empty value */
    public static final int NOEMPTY = 1;

    /** Constant to say that the number should be rounded up or down to the nearest integer */
    public static final int ROUND_NUM = 1;

    /**
     * Constant to say that the number should be rounded up to the nearest integer when rounding
     */
    public static final int CEILLING_NUM = 2;

    /**
     * Constant to say that the number should be rounded down to the nearest integer when rounding
     */
    public static final int FLOOR_NUM = 3;

    /** Constant to say a truncation should happen */
    public static final int TRUNCATE_NUM = 4;

    /** Constant for the "trunc" rounding mode */
    public static final int TRUNC_NUM = 5;

    /**
     * These package-private fields start as null. Only readHeadInfo gives width a default, "15"
     * for separator columns. headType holds the raw code from the type attribute, and hType is
     * derived from it.
     */
    String width = null;
    String maxLength = null;
    String headType = null;

    /**
     * <p>
     * Constructor reading the head information from the given element
     * </p>
     */
    public HeadCell(Xpp3Dom headElemt) {
        // All setup is delegated to readHeadInfo. Fields with no matching attribute keep the
        // defaults from their declarations.
        readHeadInfo(headElemt);
    }

    /**
     * Every field keeps its declared default: colSpan and rowSpan "0", headAlign "center",
     * roundNumber ROUND_NUM, allowZero DEFALLOWZERO, isLink DEFISLINK and allowEmpty ALLOWEMPTY.
     * hType stays 0, matching no type constant, until populateHType runs. isAMDLkp and name stay
     * null, whereas readHeadInfo always fills them.
     */
    public HeadCell() {
    }

    /**
     * @param headElemt
     *         the head element whose attributes are read
     */
    public void readHeadInfo(Xpp3Dom headElemt) {
        // Copies the attributes of the given element into this cell. Each field is overwritten
        // only when its attribute is present, so calling this on a cell that already has values
        // keeps those values for absent attributes. name and isAMDLkp are the exceptions: they are
        // always reassigned. The element must not be null. Some defaults depend on attributes read
        // earlier, so the order of the blocks below matters; see the type attribute.
        String tmp = headElemt.getAttribute("visibility");
        if ( tmp != null ) {
            visibility = tmp;
        }

        tmp = headElemt.getAttribute("parameter");
        if ( tmp != null ) {
            parameter = tmp;
        }

        tmp = headElemt.getAttribute("linkTo");
        if ( tmp != null ) {
            linkTo = tmp;
        }

        tmp = headElemt.getAttribute("nbFormat");
        if ( tmp != null ) {
            nbFormat = tmp;
        }

        tmp = headElemt.getAttribute("nbFormatType");
        if ( tmp != null ) {
            nbFormatType = tmp;
        }

        tmp = headElemt.getAttribute("formatMap");
        if ( tmp != null ) {
            formatMap = tmp;
        }

        tmp = headElemt.getAttribute("menuVar");
        if ( tmp != null ) {
            menuVar = tmp;
        }

        tmp = headElemt.getAttribute("userCode");
        if ( tmp != null ) {
            userCode = tmp;
        }

        tmp = headElemt.getAttribute("mode");
        if ( tmp != null ) {
            mode = tmp;
        }

        // set if negative
        tmp = headElemt.getAttribute("allowNegative");
        if ( tmp != null ) {
            allowNegative = tmp;
        }

        // set Max Value
        tmp = headElemt.getAttribute("maxValue");
        if ( tmp != null ) {
            maxValue = tmp;
        }

        // set Min Value
        tmp = headElemt.getAttribute("minValue");
        if ( tmp != null ) {
            minValue = tmp;
        }

        // set Data Source
        tmp = headElemt.getAttribute("dataSource");
        if ( tmp != null ) {
            dataSource = tmp;
        }

        // set fixed
        tmp = headElemt.getAttribute("fixed");
        if ( tmp != null ) {
            fixed = tmp;
        }

        // set dependency
        tmp = headElemt.getAttribute("dependency");
        if ( tmp != null ) {
            dependency = tmp;
        }

        // set text
        tmp = headElemt.getAttribute("text");
        if ( tmp != null ) {
            text = tmp;
        }

        // set Data Source
        tmp = headElemt.getAttribute("dataSource");
        if ( tmp != null ) {
            dataSource = tmp;
        }

        // set Dependency Source
        tmp = headElemt.getAttribute("dependencySrc");
        if ( tmp != null ) {
            dependencySrc = tmp;
        }

        // allow sorting
        tmp = headElemt.getAttribute("allowSorting");
        if ( tmp != null ) {
            allowSorting = tmp;
        }

        // allow Search
        tmp = headElemt.getAttribute("allowSearch");
        if ( tmp != null ) {
            allowSearch = tmp;
        }

        // multi value?
        tmp = headElemt.getAttribute("multiValue");
        if ( tmp != null ) {
            multiValue = tmp;
        }

        // xml Property
        tmp = headElemt.getAttribute("xmlProperty");
        if ( tmp != null ) {
            xmlProperty = tmp;
        }

        // icon property
        tmp = headElemt.getAttribute("iconProperty");
        if ( tmp != null ) {
            iconProperty = tmp;
        }

        // icon height
        tmp = headElemt.getAttribute("iconHeight");
        if ( tmp != null ) {
            iconHeight = tmp;
        }

        // icon width
        tmp = headElemt.getAttribute("iconWidth");
        if ( tmp != null ) {
            iconWidth = tmp;
        }

        // use Img As Icon
        tmp = headElemt.getAttribute("useImgAsIcon");
        if ( tmp != null ) {
            useImgAsIcon = tmp;
        }

        // text decoration
        tmp = headElemt.getAttribute("textDecoration");
        if ( tmp != null ) {
            textDecoration = tmp;
        }

        // default Head
        tmp = headElemt.getAttribute("defaultHead");
        if ( tmp != null ) {
            defaultHead = tmp;
        }

        // dbName
        tmp = headElemt.getAttribute("dbName");
        if ( tmp != null ) {
            this.dbName = tmp;
        }

        // propery
        tmp = headElemt.getAttribute("property");
        if ( tmp != null ) {
            this.property = tmp;
        }

        // idProperty
        tmp = headElemt.getAttribute("idProperty");
        if ( tmp != null ) {
            this.idProperty = tmp;
        }

        // id
        tmp = headElemt.getAttribute("id");
        // headId is assigned before the type attribute is processed. populateHType compares it
        // with "multiSelection" when the type is a checkbox, so reading id later would leave
        // multiSelection false.
        if ( tmp != null ) {
            this.headId = tmp;
        }

        // nbFormat
        tmp = headElemt.getAttribute("nbFormat");
        if ( tmp != null ) {
            nbFormat = tmp;
        }

        // nbFormatType
        tmp = headElemt.getAttribute("nbFormatType");
        if ( tmp != null ) {
            nbFormatType = tmp;
        }

        // formatMap
        tmp = headElemt.getAttribute("formatMap");
        if ( tmp != null ) {
            formatMap = tmp;
        }

        // type
        tmp = headElemt.getAttribute("type");
        // The type attribute is read before align, width and isAMDLkp because their defaults test
        // hType. It also has to come after the id attribute, since populateHType reads headId to
        // decide multiSelection for checkbox columns. Moving this block changes those results.
        if ( tmp != null ) {
            headType = tmp;
            populateHType();
        }

        // date Mask
        tmp = headElemt.getAttribute("dateMask");
        if ( tmp != null ) {
            dateMask = tmp;
        }

        // align
        tmp = headElemt.getAttribute("align");

        // An explicit align attribute always wins. Without one, NUMBER columns get "right" and
        // CHECKBOX columns get "center". Other types keep the current value, which is null on a
        // new cell.
        if ( tmp != null ) {
            align = tmp;
        } else if ( hType == NUMBER ) {
            align = "right";
        } else if ( hType == CHECKBOX ) {
            align = "center";
        }

        // required?
        tmp = headElemt.getAttribute("required");
        if ( tmp != null ) {
            required = tmp;
        }

        // Head Align
        tmp = headElemt.getAttribute("headAlign");
        if ( tmp != null ) {
            headAlign = tmp;
        }

        // Wrap Header
        tmp = headElemt.getAttribute("wrapHeadder");
        if ( tmp != null ) {
            // Boolean attributes are compared with equals("true"), which is case-sensitive, so
            // "True" or "yes" read as false. A missing attribute leaves the current value in
            // place. noFormat, hasToolTip, removeEmptyLink, showSec, useAmPm and setCurTime below
            // follow the same rule.
            wrapHeadder = tmp.equals("true") ? true : false;
        }

        // width
        tmp = headElemt.getAttribute("width");
        // An explicit width wins. A separator column without one gets "15". Any other type keeps
        // the current width, which is null on a new cell.
        if ( tmp != null ) {
            width = tmp;
        } else if ( hType == SEPA ) { // default width for separator is 15
            width = "15";
        }

        // Max Char
        tmp = headElemt.getAttribute("maxChar");
        if ( tmp != null ) {
            maxChar = tmp;
        }

        // Trim
        tmp = headElemt.getAttribute("trim");
        if ( tmp != null ) {
            trim = tmp;
        }

        // maxLength
        tmp = headElemt.getAttribute("maxLength");
        if ( tmp != null ) {
            this.maxLength = tmp;
        }
        // noFormat specifies if the data of the column should be formatted
        tmp = headElemt.getAttribute("noFormat");
        if ( tmp != null ) {
            this.noFormat = tmp.equals("true") ? true : false;
        }

        // allowZero?
        tmp = headElemt.getAttribute("allowZero");
        if ( tmp != null ) {
            // Only the exact string "true" gives ALLOWZERO; any other value, including "false" or
            // "TRUE", gives BARZERO. Without the attribute the field stays at its current value,
            // which is DEFALLOWZERO (2) on a new cell. That makes three states, and only
            // readHeadInfo's absence of the attribute leaves the default.
            allowZero = tmp.equals("true") ? ALLOWZERO : BARZERO;
        }

        // allowEmpty? the default is allow empty
        tmp = headElemt.getAttribute("allowEmpty");
        if ( tmp != null ) {
            // "true" gives ALLOWEMPTY and any other value gives NOEMPTY. A missing attribute keeps
            // the current value, which is ALLOWEMPTY (0) on a new cell.
            allowEmpty = tmp.equals("true") ? ALLOWEMPTY : NOEMPTY;
        }

        // round up?
        tmp = headElemt.getAttribute("roundNumber");
        if ( tmp != null ) {
            // Matching is exact and case-sensitive. "round", "ceil", "floor" and "trunc" map to
            // ROUND_NUM, CEILLING_NUM, FLOOR_NUM and TRUNC_NUM. Every other string, whatever its
            // spelling, falls through to TRUNCATE_NUM. Without the attribute the field stays
            // ROUND_NUM (1) on a new cell.
            if ( tmp.equals("round") ) {
                roundNumber = ROUND_NUM;
            } else if ( tmp.equals("ceil") ) {
                roundNumber = CEILLING_NUM;
            } else if ( tmp.equals("floor") ) {
                roundNumber = FLOOR_NUM;
            } else if ( tmp.equals("trunc") ) {
                roundNumber = TRUNC_NUM;
            } else {
                roundNumber = TRUNCATE_NUM;
            }
        }

        // Default Val
        tmp = headElemt.getAttribute("defaultVal");
        if ( tmp != null ) {
            defaultVal = tmp;
        }

        // Read Only
        tmp = headElemt.getAttribute("readOnly");
        if ( tmp != null ) {
            readOnly = tmp;
        }

        // Post Fix
        tmp = headElemt.getAttribute("postFix");
        if ( tmp != null ) {
            postFix = tmp;
        }

        // Pre Fix
        tmp = headElemt.getAttribute("preFix");
        if ( tmp != null ) {
            preFix = tmp;
        }

        // isLink?
        tmp = headElemt.getAttribute("isLink");
        if ( tmp != null ) {
            // "true" gives ISLINK and any other value gives NOLINK. A missing attribute keeps the
            // current value, DEFISLINK (2) on a new cell, so callers must handle three values, not
            // two.
            isLink = tmp.equals("true") ? ISLINK : NOLINK;
        }

        // hasToolTip
        tmp = headElemt.getAttribute("hasToolTip");
        if ( tmp != null ) {
            hasToolTip = tmp.equals("true") ? true : false;
        }

        // removeEmptyLink
        tmp = headElemt.getAttribute("removeEmptyLink");
        if ( tmp != null ) {
            removeEmptyLink = tmp.equals("true") ? true : false;
        }

        // The text of the first child element takes precedence over the name attribute. The
        // attribute is only used when that text is null or the element has no child.
        tmp = headElemt.getChildCount() > 0 ? headElemt.getChild(0).getValue() : null;
        if ( tmp == null ) {
            tmp = headElemt.getAttribute("name");
        }
        // After this line name is never null. With neither child text nor a name attribute it
        // becomes the empty string.
        name = tmp == null ? "" : tmp;

        // show seconds?
        tmp = headElemt.getAttribute("showSec");
        if ( tmp != null ) {
            showSec = tmp.equals("true") ? true : false;
        }

        // use AM/PM
        tmp = headElemt.getAttribute("useAmPm");
        if ( tmp != null ) {
            useAmPm = tmp.equals("true") ? true : false;
        }

        // use current time as the default
        tmp = headElemt.getAttribute("setCurTime");
        if ( tmp != null ) {
            setCurTime = tmp.equals("true") ? true : false;
        }

        // Cell Color
        tmp = headElemt.getAttribute("cellColor");
        if ( tmp != null ) {
            cellColor = tmp;
        }

        // Cell Font Family
        tmp = headElemt.getAttribute("cellFontFamily");
        if ( tmp != null ) {
            this.fontFamily = tmp;
        }

        // Cell Text Decoration
        tmp = headElemt.getAttribute("cellTextDecoration");
        if ( tmp != null ) {
            // cellTextDecoration is read after textDecoration and writes the same field. When both
            // attributes are present, cellTextDecoration wins.
            this.textDecoration = tmp;
        }

        // Cell Font Style
        tmp = headElemt.getAttribute("cellFontStyle");
        if ( tmp != null ) {
            this.fontStyle = tmp;
        }

        // Cell Font Weigth
        tmp = headElemt.getAttribute("cellFontWeight");
        if ( tmp != null ) {
            this.fontWeight = tmp;
        }

        // Cell Font Size
        tmp = headElemt.getAttribute("cellFontSize");
        if ( tmp != null ) {
            this.fontSize = tmp;
        }

        // cellBgColor
        tmp = headElemt.getAttribute("cellBgColor");
        if ( tmp != null ) {
            this.cellBgColor = tmp;
        }

        // onHeadClick
        tmp = headElemt.getAttribute("onHeadClick");
        if ( tmp != null ) {
            this.onHeadClick = tmp;
        }

        // formatText
        tmp = headElemt.getAttribute("formatText");
        if ( tmp != null ) {
            this.formatText = tmp;
        }

        // formatSeparator
        tmp = headElemt.getAttribute("formatSeparator");
        if ( tmp != null ) {
            this.formatSeparator = tmp;
        }

        // isDropDownList
        tmp = headElemt.getAttribute("isDropDownList");
        if ( tmp != null ) {
            this.isDropDownList = tmp;
        }

        // dDwnListAction
        tmp = headElemt.getAttribute("dDwnListAction");
        if ( tmp != null ) {
            this.dDwnListAction = tmp;
        }

        // dDwnHasFlipp
        tmp = headElemt.getAttribute("dDwnHasFlipp");
        if ( tmp != null ) {
            this.dDwnHasFlipp = tmp;
        }

        // dDwnNbRec
        tmp = headElemt.getAttribute("dDwnNbRec");
        if ( tmp != null ) {
            this.dDwnNbRec = tmp;
        }

        // dDwnOneShotData
        tmp = headElemt.getAttribute("dDwnOneShotData");
        if ( tmp != null ) {
            this.dDwnOneShotData = tmp;
        }

        // dDwnMaxHeight
        tmp = headElemt.getAttribute("dDwnMaxHeight");
        if ( tmp != null ) {
            this.dDwnMaxHeight = tmp;
        }

        // Num Indicator
        tmp = headElemt.getAttribute("numIndicator");
        if ( tmp != null ) {
            this.numIndicator = tmp;
        }

        // Title
        tmp = headElemt.getAttribute("title");
        if ( tmp != null ) {
            this.title = tmp;
        }

        // Vertical Head
        tmp = headElemt.getAttribute("verticalHead");
        if ( tmp != null ) {
            this.verticalHead = tmp;
        }

        // Vertical height
        tmp = headElemt.getAttribute("verticalHeight");
        if ( tmp != null ) {
            this.verticalHeight = tmp;
        }

        // Description
        tmp = headElemt.getAttribute("description");
        if ( tmp != null ) {
            this.description = tmp;
        }

        // levelProperty
        tmp = headElemt.getAttribute("levelProperty");
        if ( tmp != null ) {
            this.levelProperty = tmp;
        }

        // isAMDLkp
        tmp = headElemt.getAttribute("isAMDLkp");
        // isAMDLkp keeps the attribute only for a LOOKUP column that declares it. Any other
        // column, and a lookup without the attribute, gets the string "false", so after
        // readHeadInfo this field is never null. The test relies on hType having already been set
        // from the type attribute above.
        if ( hType == LOOKUP ? tmp != null : false ) {
            this.isAMDLkp = tmp;
        } else {
            this.isAMDLkp = "false";
        }

        // headToolTip
        tmp = headElemt.getAttribute("headToolTip");
        if ( tmp != null ) {
            this.headToolTip = tmp;
        }
    }

    /**
     * accordingly mapping some values to some other values. e.g. numbers are mapped to 'N'
     *
     * @param type
     *         the numeric column type
     *
     * @return the type code, or null for an unknown type
     */
    public String getHeadType(int type) {
        // This is the reverse of populateHType and returns the canonical spelling of each code.
        // Because populateHType ignores case, a round trip normalises the code: "chk" gives
        // CHECKBOX, which gives back "Chk". A number with no constant, including the initial hType
        // of 0, returns null.
        String StrType = null;
        switch (type) {
            case NUMBER:
                StrType = "N";
                break;

            case STRING:
                StrType = "S";
                break;

            case DATE:
                StrType = "D";
                break;

            case CHECKBOX:
                StrType = "Chk";
                break;

            case DESC:
                StrType = "description";
                break;

            case TIME:
                StrType = "T";
                break;

            case DATE_TIME:
                StrType = "DT";
                break;

            case DYN:
                StrType = "DYN";
                break;

            case LOOKUP:
                StrType = "lookup";
                break;

            case COMBO:
                StrType = "C";
                break;

            case SEPA:
                StrType = "sepa";
                break;

            case IMG:
                StrType = "img";
                break;

            case COLOR:
                StrType = "color";
                // Types without a case, such as 0, fall through with StrType still null.
                break;
        }
        return StrType;
    }

    // populate the hType value
    protected void populateHType() {
        // Codes are matched case-insensitively, so "n" and "N" both give NUMBER. An unrecognised
        // code leaves hType unchanged, which is 0 on a new cell and matches no type constant.
        // headType must be non-null here; readHeadInfo only calls this after a non-null type
        // attribute. For a checkbox, headId must already be assigned, because multiSelection is
        // derived from it.
        if ( headType.equalsIgnoreCase("N") ) {
            hType = NUMBER;
        } else if ( headType.equalsIgnoreCase("S") ) {
            hType = STRING;
        } else if ( headType.equalsIgnoreCase("D") ) {
            hType = DATE;
        } else if ( headType.equalsIgnoreCase("Chk") ) {
            // Only a checkbox column touches multiSelection; for any other type the field keeps
            // whatever value it had.
            hType = CHECKBOX;

            // only the column with id "multiSelection" enables the multi-selection mode
            multiSelection = "multiSelection".equals(headId);
        } else if ( headType.equalsIgnoreCase("description") ) {
            hType = DESC;
        } else if ( headType.equalsIgnoreCase("T") ) {
            hType = TIME;
        } else if ( headType.equalsIgnoreCase("DT") ) {
            hType = DATE_TIME;
        } else if ( headType.equalsIgnoreCase("DYN") ) {
            hType = DYN;
        } else if ( headType.equalsIgnoreCase("lookup") ) {
            hType = LOOKUP;
        } else if ( headType.equalsIgnoreCase("C") ) {
            hType = COMBO;
        } else if ( headType.equalsIgnoreCase("sepa") ) {
            hType = SEPA;
        } else if ( headType.equalsIgnoreCase("img") ) {
            hType = IMG;
        } else if ( headType.equalsIgnoreCase("color") ) {
            // No final else: an unknown code keeps the previous hType, so reading a second element
            // with an unknown type leaves the earlier type in place.
            hType = COLOR;
        }
    }

    @Override
    public String toString() {
        // headType is printed as the raw string, not the numeric hType. Fields that are null
        // appear as "null".
        return "dbName = " + dbName + ", Id = " + headId + ", name = " + name + ", Type = " + headType;
    }

    /**
     * @return Returns the align.
     */
    public String getAlign() {
        // Null when no align attribute was given and the type is neither NUMBER nor CHECKBOX.
        return align;
    }

    /**
     * @param align
     *         The align to set.
     */
    public void setAlign(String align) {
        // A null argument is ignored rather than stored. This keeps whatever align already holds,
        // such as the type-derived default set by readHeadInfo.
        if ( align == null ) {
            return;
        }
        this.align = align;
    }

    /**
     * @return Returns the allowSearch.
     */
    public String getAllowSearch() {
        return allowSearch;
    }

    /**
     * @param allowSearch
     *         The allowSearch to set.
     */
    public void setAllowSearch(String allowSearch) {
        this.allowSearch = allowSearch;
    }

    /**
     * @return Returns the allowSorting.
     */
    public String getAllowSorting() {
        return allowSorting;
    }

    /**
     * @param allowSorting
     *         The allowSorting to set.
     */
    public void setAllowSorting(String allowSorting) {
        this.allowSorting = allowSorting;
    }

    /**
     * @return Returns the cellBgColor.
     */
    public String getCellBgColor() {
        return cellBgColor;
    }

    /**
     * @param cellBgColor
     *         The cellBgColor to set.
     */
    public void setCellBgColor(String cellBgColor) {
        this.cellBgColor = cellBgColor;
    }

    /**
     * @return Returns the cellColor.
     */
    public String getCellColor() {
        return cellColor;
    }

    /**
     * @param cellColor
     *         The cellColor to set.
     */
    public void setCellColor(String cellColor) {
        this.cellColor = cellColor;
    }

    /**
     * @return Returns the dataSource.
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * @param dataSource
     *         The dataSource to set.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * @return Returns the dateMask.
     */
    public String getDateMask() {
        return dateMask;
    }

    /**
     * @param dateMask
     *         The dateMask to set.
     */
    public void setDateMask(String dateMask) {
        this.dateMask = dateMask;
    }

    /**
     * @return Returns the defaultHead.
     */
    public String getDefaultHead() {
        return defaultHead;
    }

    /**
     * @param defaultHead
     *         The defaultHead to set.
     */
    public void setDefaultHead(String defaultHead) {
        this.defaultHead = defaultHead;
    }

    /**
     * @return Returns the defaultVal.
     */
    public String getDefaultVal() {
        return defaultVal;
    }

    /**
     * @param defaultVal
     *         The defaultVal to set.
     */
    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    /**
     * @return Returns the dependency.
     */
    public String getDependency() {
        return dependency;
    }

    /**
     * @param dependency
     *         The dependency to set.
     */
    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    /**
     * @return Returns the dependencySrc.
     */
    public String getDependencySrc() {
        return dependencySrc;
    }

    /**
     * @param dependencySrc
     *         The dependencySrc to set.
     */
    public void setDependencySrc(String dependencySrc) {
        this.dependencySrc = dependencySrc;
    }

    /**
     * @return Returns the fixed.
     */
    public String getFixed() {
        return fixed;
    }

    /**
     * @param fixed
     *         The fixed to set.
     */
    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    /**
     * @return Returns the fontFamily.
     */
    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * @param fontFamily
     *         The fontFamily to set.
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * @return Returns the fontSize.
     */
    public String getFontSize() {
        return fontSize;
    }

    /**
     * @param fontSize
     *         The fontSize to set.
     */
    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * @return Returns the fontStyle.
     */
    public String getFontStyle() {
        return fontStyle;
    }

    /**
     * @param fontStyle
     *         The fontStyle to set.
     */
    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * @return Returns the fontWeight.
     */
    public String getFontWeight() {
        return fontWeight;
    }

    /**
     * @param fontWeight
     *         The fontWeight to set.
     */
    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    /**
     * @return Returns the headAlign.
     */
    public String getHeadAlign() {
        // Never null: it starts as "center" and the setter ignores null.
        return headAlign;
    }

    /**
     * @param headAlign
     *         The headAlign to set.
     */
    public void setHeadAlign(String headAlign) {
        // A null argument is ignored. Since headAlign starts as "center", it can never become
        // null.
        if ( headAlign == null ) {
            return;
        }
        this.headAlign = headAlign;
    }

    /**
     * @return Returns the maxChar.
     */
    public String getMaxChar() {
        return maxChar;
    }

    /**
     * @param maxChar
     *         The maxChar to set.
     */
    public void setMaxChar(String maxChar) {
        this.maxChar = maxChar;
    }

    /**
     * @return Returns the maxValue.
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * @param maxValue
     *         The maxValue to set.
     */
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * @return Returns the minValue.
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * @param minValue
     *         The minValue to set.
     */
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    /**
     * @return Returns the multiValue.
     */
    public String getMultiValue() {
        return multiValue;
    }

    /**
     * @param multiValue
     *         The multiValue to set.
     */
    public void setMultiValue(String multiValue) {
        this.multiValue = multiValue;
    }

    /**
     * @return Returns the postFix.
     */
    public String getPostFix() {
        return postFix;
    }

    /**
     * @param postFix
     *         The postFix to set.
     */
    public void setPostFix(String postFix) {
        this.postFix = postFix;
    }

    /**
     * @return Returns the required.
     */
    public String getRequired() {
        return required;
    }

    /**
     * @param required
     *         The required to set.
     */
    public void setRequired(String required) {
        this.required = required;
    }

    /**
     * @return Returns the text.
     */
    public String getText() {
        return text;
    }

    /**
     * @param text
     *         The text to set.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return Returns the textDecoration.
     */
    public String getTextDecoration() {
        return textDecoration;
    }

    /**
     * @param textDecoration
     *         The textDecoration to set.
     */
    public void setTextDecoration(String textDecoration) {
        this.textDecoration = textDecoration;
    }

    /**
     * @return Returns the xmlProperty.
     */
    public String getXmlProperty() {
        return xmlProperty;
    }

    /**
     * @param xmlProperty
     *         The xmlProperty to set.
     */
    public void setXmlProperty(String xmlProperty) {
        this.xmlProperty = xmlProperty;
    }

    /**
     * @return Returns the iconProperty.
     */
    public String getIconProperty() {
        return iconProperty;
    }

    /**
     * @param iconProperty
     *         The iconProperty to set.
     */
    public void setIconProperty(String iconProperty) {
        this.iconProperty = iconProperty;
    }

    /**
     * @param colSpan
     *         The colSpan to set.
     */
    public void setColSpan(String colSpan) {
        // Unlike setColSpan(int), this stores the string exactly as given. There is no zero-to-one
        // adjustment and no check that getColSpan will be able to parse it.
        this.colSpan = colSpan;
    }

    /**
     * @return Returns the level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param level
     *         The level to set.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        // Null until setValue is called; afterwards never null.
        return value;
    }

    /**
     * @return Returns the colSpan.
     */
    public int getColSpan() {
        // The stored string is parsed on every call. A value passed through setColSpan(String)
        // that is not an integer makes this throw NumberFormatException. Before any setter runs it
        // returns 0, from the "0" default.
        return Integer.parseInt(colSpan);
    }

    /**
     * @param value
     *         The value to set.
     */
    public void setValue(String value) {
        if ( value == null ) {
            // A null value becomes the HTML non-breaking space entity, so the rendered cell still
            // has content. After any setValue call, getValue never returns null; before the first
            // call it does.
            value = "&nbsp;";
        }
        this.value = value;
    }

    /**
     * @param colSpan
     *         The colSpan to set.
     */
    public void setColSpan(int colSpan) {
        // A span of 0 is raised to 1 before storing. For example, setColSpan(0) stores "1" and
        // getColSpan() returns 1, while setColSpan(3) stores "3". Negative values are stored
        // unchanged.
        if ( colSpan == 0 ) {
            colSpan = 1;
        }
        this.colSpan = String.valueOf(colSpan);
    }

    /**
     * @param rowSpan
     *         The rowSpan to set.
     */
    public void setRowSpan(int rowSpan) {
        // Same rule as for colSpan: setRowSpan(0) stores "1". getRowSpan returns the raw string,
        // so a cell whose span was never set reports "0".
        if ( rowSpan == 0 ) {
            rowSpan = 1;
        }
        this.rowSpan = String.valueOf(rowSpan);
    }

    /**
     * @return Returns the headIndex.
     */
    public int getHeadIndex() {
        return headIndex;
    }

    /**
     * @param headIndex
     *         The headIndex to set.
     */
    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    /**
     * @return Returns the cellType.
     */
    public String getCellType() {
        return cellType;
    }

    /**
     * @param cellType
     *         The cellType to set.
     */
    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    /**
     * @return Returns the visibility.
     */
    public String getVisibility() {
        return visibility;
    }

    /**
     * @param visibility
     *         The visibility to set.
     */
    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * @return Returns the parameter.
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * @param parameter
     *         The parameter to set.
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * @return Returns the mode.
     */
    public String getMode() {
        return mode;
    }

    /**
     * @param mode
     *         The mode to set.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * @return Returns the linkTo.
     */
    public String getLinkTo() {
        return linkTo;
    }

    /**
     * @param linkTo
     *         The linkTo to set.
     */
    public void setLinkTo(String linkTo) {
        this.linkTo = linkTo;
    }

    /**
     * @return Returns the negative.
     */
    public String getNegative() {
        return negative;
    }

    /**
     * @param negative
     *         The negative to set.
     */
    public void setNegative(String negative) {
        this.negative = negative;
    }

    /**
     * @return Returns the headOrLabel.
     */
    public int getHeadOrLabel() {
        return headOrLabel;
    }

    /**
     * @param headOrLabel
     *         The headOrLabel to set.
     */
    public void setHeadOrLabel(int headOrLabel) {
        this.headOrLabel = headOrLabel;
    }

    /**
     * @return Returns the width.
     */
    public String getWidth() {
        // Null unless a width attribute was read or this is a separator column filled by
        // readHeadInfo.
        return width;
    }

    /**
     * @param width
     *         The width to set.
     */
    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * @return Returns the maxLength.
     */
    public String getMaxLength() {
        return maxLength;
    }

    /**
     * @param maxLength
     *         The maxLength to set.
     */
    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * @return Returns the readOnly.
     */
    public String getReadOnly() {
        return readOnly;
    }

    /**
     * @param readOnly
     *         The readOnly to set.
     */
    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @return Returns the idProperty.
     */
    public String getIdProperty() {
        return idProperty;
    }

    /**
     * @param idProperty
     *         The idProperty to set.
     */
    public void setIdProperty(String idProperty) {
        this.idProperty = idProperty;
    }

    /**
     * @return Returns the property.
     */
    public String getProperty() {
        return property;
    }

    /**
     * @param property
     *         The property to set.
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @return Returns the dbName.
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * @param dbName
     *         The dbName to set.
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * @return Returns the nbFormat.
     */
    public String getNbFormat() {
        return nbFormat;
    }

    /**
     * @return Returns the nbFormatType.
     */
    public String getNbFormatType() {
        return nbFormatType;
    }

    /**
     * @param nbFormat
     *         The nbFormat to set.
     */
    public void setNbFormat(String nbFormat) {
        this.nbFormat = nbFormat;
    }

    /**
     * @param nbFormatType
     *         The nbFormatType to set.
     */
    public void setNbFormatType(String nbFormatType) {
        this.nbFormatType = nbFormatType;
    }

    /**
     * @return Returns the formatMap.
     */
    public String getFormatMap() {
        return formatMap;
    }

    /**
     * @param formatMap
     *         The formatMap to set.
     */
    public void setFormatMap(String formatMap) {
        this.formatMap = formatMap;
    }

    /**
     * @return Returns the noFormat.
     */
    public boolean isNoFormat() {
        return noFormat;
    }

    /**
     * @param noFormat
     *         The noFormat to set.
     */
    public void setNoFormat(boolean noFormat) {
        this.noFormat = noFormat;
    }

    /**
     * @return Returns the showSec.
     */
    public boolean isShowSec() {
        return showSec;
    }

    /**
     * @return Returns the useAmPm.
     */
    public boolean isUseAmPm() {
        return useAmPm;
    }

    /**
     * @return Returns the setCurTime.
     */
    public boolean isSetCurTime() {
        return setCurTime;
    }

    /**
     * @param showSec
     *         The showSec to set.
     */
    public void setShowSec(boolean showSec) {
        this.showSec = showSec;
    }

    /**
     * @param useAmPm
     *         The useAmPm to set.
     */
    public void setUseAmPm(boolean useAmPm) {
        this.useAmPm = useAmPm;
    }

    /**
     * @param setCurTime
     *         The setCurTime to set.
     */
    public void setSetCurTime(boolean setCurTime) {
        this.setCurTime = setCurTime;
    }

    /**
     * @return Returns the allowZero.
     */
    public int getAllowZero() {
        // One of ALLOWZERO, BARZERO or DEFALLOWZERO when set by readHeadInfo or left at its
        // default.
        return allowZero;
    }

    /**
     * @param allowZero
     *         The allowZero to set.
     */
    public void setAllowZero(int allowZero) {
        // No range check is made. readHeadInfo itself only ever produces ALLOWZERO, BARZERO or the
        // DEFALLOWZERO default.
        this.allowZero = allowZero;
    }

    /**
     * @return Returns the allowEmpty.
     */
    public int getAllowEmpty() {
        return allowEmpty;
    }

    /**
     * @param allowEmpty
     *         The allowEmpty to set.
     */
    public void setAllowEmpty(int allowEmpty) {
        // No range check is made. readHeadInfo only produces ALLOWEMPTY or NOEMPTY.
        this.allowEmpty = allowEmpty;
    }

    /**
     * @return Returns the allowNegative.
     */
    public String getAllowNegative() {
        return allowNegative;
    }

    /**
     * @param allowNegative
     *         The allowNegative to set.
     */
    public void setAllowNegative(String allowNegative) {
        this.allowNegative = allowNegative;
    }

    /**
     * @return Returns the wrapHeadder.
     */
    public boolean isWrapHeadder() {
        return wrapHeadder;
    }

    /**
     * @param wrapHeadder
     *         The wrapHeadder to set.
     */
    public void setWrapHeadder(boolean wrapHeadder) {
        this.wrapHeadder = wrapHeadder;
    }

    /**
     * @return Returns the isLink.
     */
    public int getIsLink() {
        // One of NOLINK, ISLINK or DEFISLINK when set by readHeadInfo or left at its default.
        return isLink;
    }

    /**
     * @param isLink
     *         The isLink to set.
     */
    public void setIsLink(int isLink) {
        // No range check is made. readHeadInfo only produces ISLINK, NOLINK or the DEFISLINK
        // default.
        this.isLink = isLink;
    }

    /**
     * @return Returns the headId.
     */
    public String getHeadId() {
        return headId;
    }

    /**
     * @param headId
     *         The headId to set.
     */
    public void setHeadId(String headId) {
        // Changing headId does not update multiSelection, which populateHType derived from the id
        // that was present when the type was read.
        this.headId = headId;
    }

    /**
     * @return Returns the headType.
     */
    public String getHeadType() {
        // This is the raw code as written in the type attribute, in whatever case it was given.
        // getHeadType(int) returns the canonical spelling for a numeric type.
        return headType;
    }

    /**
     * @param headType
     *         The headType to set.
     */
    public void setHeadType(String headType) {
        // This only stores the string. hType, and the align, width and isAMDLkp defaults that
        // readHeadInfo derives from it, are not recomputed until populateHType runs again.
        this.headType = headType;
    }

    /**
     * @return Returns the roundNumber.
     */
    public int getRoundNumber() {
        // When filled by readHeadInfo this is one of ROUND_NUM, CEILLING_NUM, FLOOR_NUM, TRUNC_NUM
        // or TRUNCATE_NUM.
        return roundNumber;
    }

    /**
     * @param roundNumber
     *         The roundNumber to set.
     */
    public void setRoundNumber(int roundNumber) {
        // Any int is accepted. readHeadInfo only produces one of the five rounding constants.
        this.roundNumber = roundNumber;
    }

    /**
     * @return Returns the multiSelection.
     */
    public boolean isMultiSelection() {
        return multiSelection;
    }

    /**
     * @param multiSelection
     *         The multiSelection to set.
     */
    public void setMultiSelection(boolean multiSelection) {
        // This overrides what populateHType derived. A later populateHType on a checkbox column
        // recomputes multiSelection from headId and replaces this value.
        this.multiSelection = multiSelection;
    }

    /**
     * @return Returns the trim.
     */
    public String getTrim() {
        return trim;
    }

    /**
     * @param trim
     *         The trim to set.
     */
    public void setTrim(String trim) {
        this.trim = trim;
    }

    /**
     * @return Returns the onHeadClick.
     */
    public String getOnHeadClick() {
        return onHeadClick;
    }

    /**
     * @param onHeadClick
     *         The onHeadClick to set.
     */
    public void setOnHeadClick(String onHeadClick) {
        this.onHeadClick = onHeadClick;
    }

    /**
     * @return Returns the formatText.
     */
    public String getFormatText() {
        return formatText;
    }

    /**
     * @param formatText
     *         The formatText to set.
     */
    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    /**
     * @return Returns the formatSeparator.
     */
    public String getFormatSeparator() {
        return formatSeparator;
    }

    /**
     * @param formatSeparator
     *         The formatSeparator to set.
     */
    public void setFormatSeparator(String formatSeparator) {
        this.formatSeparator = formatSeparator;
    }

    /**
     * @return Returns the isDropDownList.
     */
    public String getIsDropDownList() {
        return isDropDownList;
    }

    /**
     * @param isDropDownList
     *         The isDropDownList to set.
     */
    public void setIsDropDownList(String isDropDownList) {
        this.isDropDownList = isDropDownList;
    }

    /**
     * @return Returns the dDwnListAction.
     */
    public String getDDwnListAction() {
        return dDwnListAction;
    }

    /**
     * @param dwnListAction
     *         The dDwnListAction to set.
     */
    public void setDDwnListAction(String dwnListAction) {
        dDwnListAction = dwnListAction;
    }

    /**
     * @return Returns the dDwnHasFlipp.
     */
    public String getDDwnHasFlipp() {
        return dDwnHasFlipp;
    }

    /**
     * @param dwnHasFlipp
     *         The dDwnHasFlipp to set.
     */
    public void setDDwnHasFlipp(String dwnHasFlipp) {
        dDwnHasFlipp = dwnHasFlipp;
    }

    /**
     * @return Returns the dDwnNbRec.
     */
    public String getDDwnNbRec() {
        return dDwnNbRec;
    }

    /**
     * @param dwnNbRec
     *         The dDwnNbRec to set.
     */
    public void setDDwnNbRec(String dwnNbRec) {
        dDwnNbRec = dwnNbRec;
    }

    /**
     * @return Returns the dDwnOneShotData.
     */
    public String getDDwnOneShotData() {
        return dDwnOneShotData;
    }

    /**
     * @param dwnOneShotData
     *         The dDwnOneShotData to set.
     */
    public void setDDwnOneShotData(String dwnOneShotData) {
        dDwnOneShotData = dwnOneShotData;
    }

    /**
     * @return Returns the dDwnMaxHeight.
     */
    public String getDDwnMaxHeight() {
        return dDwnMaxHeight;
    }

    /**
     * @param dwnMaxHeight
     *         The dDwnMaxHeight to set.
     */
    public void setDDwnMaxHeight(String dwnMaxHeight) {
        dDwnMaxHeight = dwnMaxHeight;
    }

    /**
     * @return Returns the numIndicator.
     */
    public String getNumIndicator() {
        return numIndicator;
    }

    /**
     * @param numIndicator
     *         The numIndicator to set.
     */
    public void setNumIndicator(String numIndicator) {
        this.numIndicator = numIndicator;
    }

    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *         The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return Returns the hasToolTip.
     */
    public boolean getHasToolTip() {
        // The getter uses the "get" prefix rather than "is", unlike the other boolean properties
        // of this class.
        return hasToolTip;
    }

    /**
     * @param hasToolTip
     *         The hasToolTip to set.
     */
    public void setHasToolTip(boolean hasToolTip) {
        this.hasToolTip = hasToolTip;
    }

    /**
     * @return Returns the rowSpan.
     */
    public String getRowSpan() {
        // This returns the stored string, not a parsed int as getColSpan does. Callers that need a
        // number must parse it themselves.
        return rowSpan;
    }

    /**
     * @param rowSpan
     *         The rowSpan to set.
     */
    public void setRowSpan(String rowSpan) {
        // The string is stored as given, with none of the zero-to-one adjustment done by
        // setRowSpan(int).
        this.rowSpan = rowSpan;
    }

    /**
     * @return Returns the removeEmptyLink.
     */
    public boolean isRemoveEmptyLink() {
        return removeEmptyLink;
    }

    /**
     * @param removeEmptyLink
     *         The removeEmptyLink to set.
     */
    public void setRemoveEmptyLink(boolean removeEmptyLink) {
        this.removeEmptyLink = removeEmptyLink;
    }

    /**
     * @return Returns the verticalHead.
     */
    public String getVerticalHead() {
        return verticalHead;
    }

    /**
     * @param verticalHead
     *         The verticalHead to set.
     */
    public void setVerticalHead(String verticalHead) {
        this.verticalHead = verticalHead;
    }

    /**
     * @return Returns the verticalHeight.
     */
    public String getVerticalHeight() {
        return verticalHeight;
    }

    /**
     * @param verticalHeight
     *         The verticalHeight to set.
     */
    public void setVerticalHeight(String verticalHeight) {
        this.verticalHeight = verticalHeight;
    }

    /**
     * @return Returns the isAMDLkp.
     */
    public String getIsAMDLkp() {
        // After readHeadInfo this is "false" for every column except a LOOKUP column that declared
        // the attribute.
        return isAMDLkp;
    }

    /**
     * @param isAMDLkp
     *         The isAMDLkp to set.
     */
    public void setIsAMDLkp(String isAMDLkp) {
        // Any value is stored, including null. This differs from readHeadInfo, which always leaves
        // either the lookup attribute or "false".
        this.isAMDLkp = isAMDLkp;
    }

    /**
     * @return Returns the iconHeight.
     */
    public String getIconHeight() {
        return iconHeight;
    }

    /**
     * @param iconHeight
     *         The iconHeight to set.
     */
    public void setIconHeight(String iconHeight) {
        this.iconHeight = iconHeight;
    }

    /**
     * @return Returns the iconWidth.
     */
    public String getIconWidth() {
        return iconWidth;
    }

    /**
     * @param iconWidth
     *         The iconWidth to set.
     */
    public void setIconWidth(String iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * @return Returns the useImgAsIcon.
     */
    public String getUseImgAsIcon() {
        return useImgAsIcon;
    }

    /**
     * @param useImgAsIcon
     *         The useImgAsIcon to set.
     */
    public void setUseImgAsIcon(String useImgAsIcon) {
        this.useImgAsIcon = useImgAsIcon;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *         The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the preFix.
     */
    public String getPreFix() {
        return preFix;
    }

    /**
     * @param preFix
     *         The preFix to set.
     */
    public void setPreFix(String preFix) {
        this.preFix = preFix;
    }

    /**
     * @return Returns the levelProperty.
     */
    public String getLevelProperty() {
        return levelProperty;
    }

    /**
     * @param levelProperty
     *         The levelProperty to set.
     */
    public void setLevelProperty(String levelProperty) {
        this.levelProperty = levelProperty;
    }

    /**
     * @return Returns the headToolTip.
     */
    public String getHeadToolTip() {
        return headToolTip;
    }

    /**
     * @param headToolTip
     *         The headToolTip to set.
     */
    public void setHeadToolTip(String headToolTip) {
        this.headToolTip = headToolTip;
    }

    /**
     * @return Returns the menuVar.
     */
    public String getMenuVar() {
        return menuVar;
    }

    /**
     * @param menuVar
     *         The menuVar to set.
     */
    public void setMenuVar(String menuVar) {
        this.menuVar = menuVar;
    }

    /**
     * @return Returns the userCode.
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * @param userCode
     *         The userCode to set.
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
