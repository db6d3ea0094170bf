package evreren.common;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import evreren.util.logging.Log;

/**
 * One grid column head, read from the attributes of a head node and its "name" child element. The
 * SQL column type comes from the result set when the column can be looked up.
 */
public class GridHead
{
  protected Log log = Log.getInstance();

  /* Constants of head types */

  public static final int NUMBER = 1;

  public static final int STRING = 2;

  public static final int DATE = 3;

  public static final int CHECKBOX = 4;

  public static final int DESC = 5;

  public static final int TIME = 6;

  public static final int DATE_TIME = 7;

  public static final int DYN = 8;

  public static final int LOOKUP =9;
  
  public static final int COMBO =10;

  public static final int SEPA =11;
  
  public static final int IMG = 12;
  
  /**
   * Rounding modes form their own range 1..4 and overlap the head type codes above. Compare them
   * only with roundNumber.
   */
  public static final int ROUND_NUM = 1;

  public static final int CEILLING_NUM = 2;

  public static final int FLOOR_NUM = 3;

  public static final int TRUNCATE_NUM = 4;

  /* Local variables */

  public String dbName = null;

  public String headId = null;

  public String dateMask = null;

  public String nbFormat = null;

  public String nbFormatType = null;

  public String formatMap = null;

  public String menuVar = null;

  public String userCode = null;

  public String name = null;

  public String headType = null;

  public int type = 0;

  public int index = 0;

  public int hType = 0;

  public boolean requiresSpecialHandling = false;

  public boolean requiresID = false;

  public boolean noFormat = false;

  public boolean multiSelection = false;

  public boolean wrapHeadder = false;

  public boolean showSec = false;
  
  public boolean useAmPm = false;
  
  public boolean setCurTime = false;
  
  protected String required = null;

  protected String align = null;

  protected String headAlign = null;
  
  protected String property = null;
  
  protected String idProperty = null;
  
  protected String title = null;

  protected String cellColor = null;

  protected String cellBgColor = null;
  
  protected String readOnly = null;
  
  protected String fontFamily;

  protected String fontStyle;

  protected String fontWeight;
  
  protected String textDecoration;
  
  protected String fontSize;
  
  protected int roundNumber = TRUNCATE_NUM; // truncate by default

  /**
   * Holds DEFALLOWZERO until an allowZero attribute is read, then ALLOWZERO for "true" and BARZERO
   * for any other value.
   */
  int allowZero = GridHead.DEFALLOWZERO;

  /**
   * Same scheme as allowZero: DEFISLINK until isLink is read, then ISLINK for "true", NOLINK
   * otherwise.
   */
  int isLink = GridHead.DEFISLINK;

  public static final int ALLOWZERO = 0;

  public static final int BARZERO = 1;

  public static final int DEFALLOWZERO = 2;
  
  public static final int ISLINK = 1;
  // if false, no links will bring to the detail page
  public static final int NOLINK = 0;
  
  public static final int DEFISLINK = 2;
  
  private String numIndicator;
  
  String width = null;

  String maxChar = null;

  String maxLength = null;

  String defaultVal = null;

  String postFix = null;

  String preFix = null;
  
  /**
   * Constructor for <evreren.common.GridHead>.
   * 
   * @param vHead
   *          a variable of the type <code>Node</code>
   * @param rs
   *          a variable of the type <code>ResultSet</code>
   * @param rsMD
   *          a variable of the type <code>ResultSetMetaData</code>
   * @param cHandler
   *          a variable of the type <code>DataHandler</code>
   */
  public GridHead(Node vHead, ResultSet rs, ResultSetMetaData rsMD, DataHandler cHandler)
  {
    /* read the attributes of this node */
    try
    {
      // Must run first, because headId and headType from the node are the inputs to the handler
      // checks below.
      readHeadInfo(vHead);
      // Without a handler both flags stay false.
      if (cHandler != null)
      {
        requiresSpecialHandling = cHandler.colRequiresSpecialHandling(headId, headType);
        requiresID = cHandler.colRequiresId(headId, headType);
      }
      // A column needing special handling, or with no dbName or no result set, is typed VARCHAR
      // and index stays 0, so no column lookup is tried.
      if (requiresSpecialHandling || dbName == null || rs == null)
      {
        // we deal with this as a string type
        type = Types.VARCHAR;
      }
      else
      {
        // findColumn throws when dbName is absent from the result set. The catch then leaves type
        // at 0 rather than VARCHAR.
        index = rs.findColumn(dbName);
        type = rsMD.getColumnType(index);
      }
    }
    catch (Exception ex)
    {
      // Fields read before the failure are kept, so toString may show nulls.
      log.error(ex, "Error reading the GRID heads:" + this.toString());
    }
  }
  
  /**
   * The handler is not consulted and there is no VARCHAR fallback: type is the column's SQL type
   * or 0.
   */
  public GridHead(Node vHead, ResultSet rs, ResultSetMetaData rsMD, AdvancedDataHandler cHandler)
  {
    /* read the attributes of this node */
    try
    {
      readHeadInfo(vHead);
    }
    catch (Exception ex)
    {
      log.error(ex, "Error reading the GRID heads:" + this.toString());
    }
    // A separate try, so a malformed head still gets a column lookup. A null rs, rsMD or dbName,
    // or an absent column, leaves index and type at 0.
    try
    {
      index = rs.findColumn(dbName);
      type = rsMD.getColumnType(index);
    }
    catch (Exception ex)
    {
      // the column may be absent from the result set
    }
  }

  /**
   * Missing attributes leave fields at their current values. Boolean attributes need exactly
   * "true"; any other text, including "TRUE", reads as false.
   */
  private void readHeadInfo(Node vHead) throws TransformerException, DOMException
  {
    CachedXPathAPI xpath = new CachedXPathAPI();

    NamedNodeMap hAtt = vHead.getAttributes();
    Node tmp = hAtt.getNamedItem("dbName");
    if (tmp != null)
      this.dbName = tmp.getNodeValue();
    tmp = hAtt.getNamedItem("property");
    if (tmp != null)
      this.property = tmp.getNodeValue();
    tmp = hAtt.getNamedItem("idProperty");
    if (tmp != null)
      this.idProperty = tmp.getNodeValue();
    tmp = hAtt.getNamedItem("title");
    if (tmp != null)
      this.title = tmp.getNodeValue();
    
    // Must be read before "type", because populateHType uses headId to set multiSelection for
    // checkbox heads.
    tmp = hAtt.getNamedItem("id");
    if (tmp != null)
      this.headId = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("nbFormat");
    if (tmp != null)
      this.nbFormat = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("nbFormatType");
    if (tmp != null)
      this.nbFormatType = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("formatMap");
    if (tmp != null)
      this.formatMap = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("menuVar");
    if (tmp != null)
      this.menuVar = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("userCode");
    if (tmp != null)
      this.userCode = tmp.getNodeValue();

    // Must be read before "align" and "width", whose defaults depend on hType.
    tmp = hAtt.getNamedItem("type");
    if (tmp != null)
    {
      this.headType = tmp.getNodeValue();
      populateHType();
    }

    tmp = hAtt.getNamedItem("dateMask");
    if (tmp != null)
      this.dateMask = tmp.getNodeValue();

    // Without an align attribute, only NUMBER heads default to "right"; others stay null.
    tmp = hAtt.getNamedItem("align");
    if (tmp != null)
      this.align = tmp.getNodeValue();
    else if (this.hType == NUMBER)
      this.align = "right";

    tmp = hAtt.getNamedItem("required");
    if (tmp != null)
      this.required = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("headAlign");
    if (tmp != null)
      this.headAlign = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("wrapHeadder");
    if (tmp != null)
      this.wrapHeadder = tmp.getNodeValue().equals("true");

    // Without a width attribute, only SEPA heads default to "15".
    tmp = hAtt.getNamedItem("width");
    if (tmp != null)
      this.width = tmp.getNodeValue();
    else if (this.hType == SEPA)
      this.width = "15";

    tmp = hAtt.getNamedItem("maxChar");
    if (tmp != null)
      this.maxChar = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("maxLength");
    if (tmp != null)
      this.maxLength = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("noFormat");
    if (tmp != null)
      this.noFormat = tmp.getNodeValue().equals("true");

    tmp = hAtt.getNamedItem("allowZero");
    if (tmp != null)
      this.allowZero = tmp.getNodeValue().equals("true") ? ALLOWZERO : BARZERO;
    
    tmp = hAtt.getNamedItem("roundNumber");
    if (tmp != null)
    {
      String s = tmp.getNodeValue();
      // Case-sensitive: unknown values, including "Round", fall back to TRUNCATE_NUM, which is
      // also the value when the attribute is absent.
      if (s.equals("round"))
        roundNumber = ROUND_NUM;
      else if (s.equals("ceil"))
        roundNumber = CEILLING_NUM;
      else if (s.equals("floor"))
        roundNumber = FLOOR_NUM;
      else
        roundNumber = TRUNCATE_NUM;
    }

    tmp = hAtt.getNamedItem("defaultVal");
    if (tmp != null)
      this.defaultVal = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("readOnly");
    if (tmp != null)
      this.readOnly = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("postFix");
    if (tmp != null)
      this.postFix = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("preFix");
    if (tmp != null)
      this.preFix = tmp.getNodeValue();
    
    tmp = hAtt.getNamedItem("isLink");
    if (tmp != null)
      this.isLink = tmp.getNodeValue().equals("true") ? ISLINK : NOLINK;

    // Takes the text of the first child of the name element. name becomes "" when the element or
    // its content is missing, so it is never null once this step runs.
    tmp = xpath.selectSingleNode(vHead, "name");
    if (tmp != null && (tmp = tmp.getFirstChild()) != null) // try to get the child node
      name = tmp.getNodeValue();
    else
      name = "";

    tmp = hAtt.getNamedItem("showSec");
    if (tmp != null)
      this.showSec = tmp.getNodeValue().equals("true");
    
    tmp = hAtt.getNamedItem("useAmPm");
    if (tmp != null)
      this.useAmPm = tmp.getNodeValue().equals("true");
    
    tmp = hAtt.getNamedItem("setCurTime");
    if (tmp != null)
      this.setCurTime = tmp.getNodeValue().equals("true");
    
    tmp = hAtt.getNamedItem("cellColor");
    if (tmp != null)
      this.cellColor = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("cellFontFamily");
    if (tmp != null)
      this.fontFamily = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("cellTextDecoration");
    if (tmp != null)
      this.textDecoration = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("cellFontStyle");
    if (tmp != null)
      this.fontStyle = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("cellFontWeight");
    if (tmp != null)
      this.fontWeight = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("cellFontSize");
    if (tmp != null)
      this.fontSize = tmp.getNodeValue();

    tmp = hAtt.getNamedItem("cellBgColor");
    if (tmp != null)
      this.cellBgColor = tmp.getNodeValue();
    
    tmp = hAtt.getNamedItem("numIndicator");
    if (tmp != null)
      this.numIndicator = tmp.getNodeValue();
    
  }

  /**
   * Case-insensitive match that requires a non-null headType. An unrecognised code leaves hType
   * unchanged, which is 0 on a fresh head.
   */
  protected void populateHType()
  {
    if (headType.equalsIgnoreCase("N"))
      hType = NUMBER;
    else if (headType.equalsIgnoreCase("S"))
      hType = STRING;
    else if (headType.equalsIgnoreCase("D"))
      hType = DATE;
    else if (headType.equalsIgnoreCase("Chk"))
    {
      hType = CHECKBOX;
      // Only a checkbox head whose id is exactly "multiSelection" enables multi-selection.
      multiSelection = "multiSelection".equals(headId);
    }
    else if (headType.equalsIgnoreCase("description"))
      hType = DESC;
    else if (headType.equalsIgnoreCase("T"))
      hType = TIME;
    else if (headType.equalsIgnoreCase("DT"))
      hType = DATE_TIME;
    else if (headType.equalsIgnoreCase("DYN"))
      hType = DYN;
    else if(headType.equalsIgnoreCase("lookup"))
      hType = LOOKUP;
    else if(headType.equalsIgnoreCase("C"))
        hType = COMBO;
    else if(headType.equalsIgnoreCase("sepa"))
        hType = SEPA;
    else if(headType.equalsIgnoreCase("IMG"))
        hType = IMG;
  }

  /**
   * Inverse of populateHType: only headType is written, and hType is left as it was. An unknown
   * code leaves headType unchanged.
   */
  public void setHeadType(int type)
  {
    switch (type)
    {
    case NUMBER:
      headType = "N";
      break;
    case STRING:
      headType = "S";
      break;
    case DATE:
      headType = "D";
      break;
    case CHECKBOX:
      headType = "Chk";
      break;
    case DESC:
      headType = "description";
      break;
    case TIME:
      headType = "T";
      break;
    case DATE_TIME:
      headType = "DT";
      break;
    case DYN:
      headType = "DYN";
      break;
    case LOOKUP:
      headType = "lookup";
      break;
    case COMBO:
        headType = "C";
        break;
    case SEPA:
        headType = "sepa";
        break;
    case IMG:
        headType = "IMG";
        break;
    }
  }

  /**
   * Also used in the constructor error log, so it must cope with a partly read head; null parts
   * print as "null".
   */
  public String toString()
  {
    return "dbName = " + dbName + ", Id = " + headId + ", name = " + name + ", Type = "
        + headType;
  }
  
  /**
   * Getter for property required.
   * 
   * @return Value of property required.
   */
  public String getRequired()
  {
    return required;
  }

  /**
   * Getter for property align.
   * 
   * @return Value of property align.
   */
  public String getAlign()
  {
    return align;
  }

  /**
   * Getter for property headAlign.
   * 
   * @return Value of property headAlign.
   */
  public String getHeadAlign()
  {
    return headAlign;
  }

  /**
   * Getter for property wrapHeadder.
   * 
   * @return Value of property wrapHeadder.
   */
  public boolean getWrapHeadder()
  {
    return wrapHeadder;
  }

  /**
   * Getter for property width.
   * 
   * @return Value of property width.
   */
  public String getWidth()
  {
    return width;
  }

  /**
   * Getter for property maxChar.
   * 
   * @return Value of property maxChar.
   */
  public String getMaxChar()
  {
    return maxChar;
  }

  /**
   * Getter for property maxLength.
   * 
   * @return Value of property maxLength.
   */
  public String getMaxLength()
  {
    return maxLength;
  }

  /**
   * Getter for property noFormat.
   * 
   * @return Value of property noFormat.
   */
  public boolean getNoFormat()
  {
    return noFormat;
  }

  /**
   * Getter for property roundNumber.
   * 
   * @return Value of property roundNumber.
   */
  public int getRoundNumber()
  {
    return roundNumber;
  }

  /**
   * Getter for property allowZero.
   * 
   * @return Value of property allowZero.
   */
  public int getAllowZero()
  {
    return allowZero;
  }

  /**
   * Getter for property defaultVal.
   * 
   * @return Value of property defaultVal.
   */
  public String getDefaultVal()
  {
    return defaultVal;
  }

  /**
   * Getter for property readOnly.
   * 
   * @return Value of property readOnly.
   */
  public String getReadOnly()
  {
    return readOnly;
  }

  /**
   * Getter for property dateMask.
   * 
   * @return Value of property dateMask.
   */
  public String getDateMask()
  {
    return dateMask;
  }
  
  /**
   * Getter for property postFix.
   * 
   * @return Value of property postFix.
   */
  public String getPostFix()
  {
    return postFix;
  }
  
  /**
   * Getter for property isLink.
   * 
   * @return Value of property isLink.
   */
  public int isLink()
  {
    return isLink;
  }
  
  /**
   * Getter for property property.
   * 
   * @return Value of property property.
   */
  public String getProperty()
  {
    return property;
  }
  
  /**
   * Getter for property idProperty.
   * 
   * @return Value of property idProperty.
   */
  public String getIdProperty()
  {
    return idProperty;
  }
  
  /**
   * Getter for property multiSelection.
   * 
   * @return Value of property multiSelection.
   */
  public boolean isMultiSelection()
  {
    return multiSelection;
  }

  /**
   * Getter for property cellColor.
   * @return Value of property cellColor.
   */
  public String getCellColor()
  {
    return cellColor;
  }

/**
 * Getter for property cellBgColor.
 * @return Value of property cellBgColor.
 */
public String getCellBgColor()
{
  return cellBgColor;
}

/**
 * Getter for property fontFamily.
 * @return Value of property fontFamily.
 */
public String getFontFamily()
{
  return fontFamily;
}

/**
 * Getter for property fontStyle.
 * @return Value of property fontStyle.
 */
public String getFontStyle()
{
  return fontStyle;
}

/**
 * Getter for property fontWeight.
 * @return Value of property fontWeight.
 */
public String getFontWeight()
{
  return fontWeight;
}

/**
 * Getter for property textDecoration.
 * @return Value of property textDecoration.
 */
public String getTextDecoration()
{
  return textDecoration;
}

/**
 * Getter for property fontSize.
 * @return Value of property fontSize.
 */
public String getFontSize()
{
  return fontSize;
}

public String getNumIndicator()
{
  return numIndicator;
}

public void setNumIndicator(String numIndicator)
{
  this.numIndicator = numIndicator;
}

public String getTitle()
{
  return title;
}

public void setTitle(String title)
{
  this.title = title;
}

public String getPreFix()
{
  return preFix;
}

}
