/*
 * Holds grid-wide display settings read from the attributes of one XML head element, given either
 * as a parsed Xpp3Dom or as an XML string. Both constructors pass the element to fillAttributes,
 * which copies each recognised attribute into a field. Absent attributes keep the field defaults
 * for flags, separators and numbers, but reset string fields to null. After construction, the
 * getters and setters expose and adjust these values.
 */
package evreren.common;

import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.io.StringReader;

import evreren.util.logging.Log;

public class GridContext
{
  /**
   * Name of the variable holding the table.
   */
  private String tblVarName = null;

  private String idProperty = null;

  private String readOnly = null;

  private String title = null;

  private boolean isOLAP = false;

  /**
   * Browser flags start false and change only when fillAttributes finds the matching attribute or
   * a setter is called.
   */
  private boolean isMOZ = false;

  private boolean isChrome = false;

  private boolean isIE9 = false;

  private boolean isIE10_P = false; // IE10 or plus

  private boolean multiSelection = false;

  private static Log log = Log.getInstance();

  /**
   * Stays the char value 0 until fillAttributes finds a decimalSepa attribute, and the same holds
   * for groupSepa below.
   */
  private char decimalSepa;

  private char groupSepa;

  private String dateMask = null;

  /**
   * Version 1 is kept whenever the head has no gridVersion attribute.
   */
  private int gridVersion = 1;

  private String headsXML = null;

  private Integer bodyRowHeight = null;

  private Integer footerRowHeight = null;

  /**
   * The default of 10 survives a head without indentMargin.
   */
  private Integer indentMargin = 10;

  private String gridEditCellColor = null;

  private String gridEditCellBgColor = null;
  
  private String gridWithRowBorders = null;

  /**
   * fillAttributes sets this back to "0" on every call, so only setGridStyle can change it.
   */
  private String gridStyle = "0";

  private String toolBar = null;

  /*
   * Definition of getters and setters
   */
  public String getHeadsXML()
  {
    return headsXML;
  }

  public void setHeadsXML(String headsXML)
  {
    this.headsXML = headsXML;
  }

  /*
   * Definition of constructors
   */
  public GridContext(Xpp3Dom headDom)
  {
    // A null head leaves every field at its default, and headsXML stays null because this path
    // never stores XML text.
    if (headDom != null)
    {
      fillAttributes(generateHead(headDom));
    }
  }
  
  public GridContext(String xHeads)
  {
    if (xHeads == null)
      return;
    try
    {
      // Any exception from parsing or from fillAttributes is caught and logged below, so
      // construction still succeeds with partly filled fields.
      Xpp3Dom headDom = Xpp3DomBuilder.build(new StringReader(xHeads));
      fillAttributes(generateHead(headDom));
      // Runs only after a successful fill, so a failed parse leaves headsXML null.
      headsXML = xHeads;
    }
    catch (Exception e)
    {
      log.error(e, "");
    }
  }

  /**
   * Returns the parent of the first child element, or null when the head has no children.
   */
  private Xpp3Dom generateHead(Xpp3Dom headDom)
  {
    Xpp3Dom[] xpHeads = headDom.getChildren();
    if (xpHeads != null && xpHeads.length != 0)
    {
      return xpHeads[0].getParent();
    }
    return null;
  }

  /**
   * String attributes such as tblVarName, dateMask, title and toolBar are assigned directly, so an
   * attribute missing on a second call overwrites an earlier value with null.
   */
  public void fillAttributes(Xpp3Dom head)
  {
    String tmp = head.getAttribute("isOLAP");
    if (tmp != null)
    {
      // Matching ignores case, so "TRUE" or "True" turns the flag on, and any other text turns it
      // off.
      isOLAP = tmp.equalsIgnoreCase("true");
    }
    tmp = head.getAttribute("multiSelection");
    if (tmp != null)
    {
      multiSelection = tmp.equalsIgnoreCase("true");
    }
    tblVarName = head.getAttribute("tblVarName");
    tmp = head.getAttribute("groupSepa");
    if (tmp != null)
    {
      // Only the first character is kept, so a value of ".," gives '.'. An empty value makes
      // charAt throw.
      groupSepa = tmp.charAt(0);
    }
    tmp = head.getAttribute("decimalSepa");
    if (tmp != null)
    {
      decimalSepa = tmp.charAt(0);
    }
    dateMask = head.getAttribute("dateMask");
    tmp = head.getAttribute("gridVersion");
    if (tmp != null)
    {
      // A non-numeric value such as "v2" throws NumberFormatException, which escapes this method.
      gridVersion = Integer.parseInt(tmp);
    }
    idProperty = head.getAttribute("idProperty");
    title = head.getAttribute("title");
    readOnly = head.getAttribute("readOnly");
    
    // Working with heights
    
    tmp = head.getAttribute("bodyRowHeight");
    if (tmp != null)
    {
      // Stores a boxed Integer, so the row height stays null unless the attribute or
      // setBodyRowHeight supplies one.
      bodyRowHeight = Integer.valueOf(tmp);
    }
    tmp = head.getAttribute("footerRowHeight");
    if (tmp != null)
    {
      footerRowHeight = Integer.valueOf(tmp);
    }
    
    // Working with browsers
    tmp = head.getAttribute("isMOZ");
    if (tmp != null)
    {
      // Unlike isOLAP, the browser flags need the exact lowercase "true", so "TRUE" sets the flag
      // to false.
      isMOZ = "true".equals(tmp);
    }
    tmp = head.getAttribute("isChrome");
    if (tmp != null)
    {
      isChrome = "true".equals(tmp);
    }

    tmp = head.getAttribute("isIE9");
    if (tmp != null)
    {
      isIE9 = "true".equals(tmp);
    }

    tmp = head.getAttribute("isIE10_P");
    if (tmp != null)
    {
      isIE10_P = "true".equals(tmp);
    }

    tmp = head.getAttribute("indentMargin");
    if (tmp != null)
    {
      indentMargin = Integer.valueOf(tmp);
    }
    toolBar = head.getAttribute("toolBar");

    gridEditCellColor = head.getAttribute("gridEditCellColor");
    gridEditCellBgColor = head.getAttribute("gridEditCellBgColor");
    gridStyle = "0";
    
  }

  /*
   * Definition of getters and setters
   */
  public String getTblVarName()
  {
    return tblVarName;
  }

  public boolean isOLAP()
  {
    return isOLAP;
  }

  public boolean isMultiSelection()
  {
    return multiSelection;
  }

  public char getDecimalSeparator()
  {
    return decimalSepa;
  }

  public char getGroupSeparator()
  {
    return groupSepa;
  }

  public String getDateMask()
  {
    return dateMask;
  }

  public int getGridVersion()
  {
    return gridVersion;
  }

  public void setIdProperty(String idProperty)
  {
    this.idProperty = idProperty;
  }

  public void setBodyRowHeight(Integer bodyRowHeight)
  {
    this.bodyRowHeight = bodyRowHeight;
  }

  public void setFooterRowHeight(Integer footerRowHeight)
  {
    this.footerRowHeight = footerRowHeight;
  }

  public String getIdProperty()
  {
    return idProperty;
  }

  public String getReadOnly()
  {
    return readOnly;
  }

  public Integer getBodyRowHeight()
  {
    return bodyRowHeight;
  }

  public Integer getFooterRowHeight()
  {
    return footerRowHeight;
  }

  public String getGridEditCellColor()
  {
    return gridEditCellColor;
  }

  public String getGridEditCellBgColor()
  {
    return gridEditCellBgColor;
  }

  public boolean isMOZ()
  {
    return isMOZ;
  }

  public void setMOZ(boolean isMOZ)
  {
    this.isMOZ = isMOZ;
  }

  public String getGridWithRowBorders()
  {
    return gridWithRowBorders;
  }

  public void setGridWithRowBorders(String gridWithRowBorders)
  {
    this.gridWithRowBorders = gridWithRowBorders;
  }

  public String getGridStyle()
  {
    return gridStyle;
  }

  public void setGridStyle(String gridStyle)
  {
    this.gridStyle = gridStyle;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public boolean isIE9()
  {
    return isIE9;
  }

  public void setIE9(boolean isIE9)
  {
    this.isIE9 = isIE9;
  }

  public boolean isIE10_P()
  {
    return isIE10_P;
  }

  public Integer getIndentMargin()
  {
    return indentMargin;
  }

  public void setIndentMargin(Integer indentMargin)
  {
    this.indentMargin = indentMargin;
  }

  public boolean isChrome()
  {
    return isChrome;
  }

  public void setChrome(boolean isChrome)
  {
    this.isChrome = isChrome;
  }

  public void setToolBar(String toolBar)
  {
    this.toolBar = toolBar;
  }

  public String getToolBar()
  {
    return toolBar;
  }

}
