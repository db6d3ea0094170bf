package evreren.common;

/**
 * One menu entry. level and childsNbre are kept as strings exactly as given; nothing here parses
 * or checks them.
 */
public class HMenuData
{
  private String menuVar;

  private String label;

  private String targetId = null;

  private String level = "1";

  private String link = null;

  private String childsNbre = null;
  
  private boolean checked = false;
  
  private boolean disabled = false;
  
  private boolean dblMenu = false;
  
  /**
   * Leaves menuVar and label null, unlike the one-argument constructor, which sets label to "".
   * level is still "1".
   */
  public HMenuData()
  {
    
  }
  /**
   * Constructor for <@link HMenuData>.
   * 
   * @param menuVar
   *          a variable of the type <code>String</code>
   */
  public HMenuData(String menuVar)
  {
    // The assignments below restate the field defaults, so only menuVar and the "" label differ
    // from the no-argument constructor.
    super();
    this.menuVar = menuVar;
    this.label = "";
    this.targetId = null;
    this.link = null;
    this.level = "1";
    this.childsNbre = null;
  }

  /**
   * Constructor for <@link HMenuData>.
   * 
   * @param menuVar
   *          a variable of the type <code>String</code>
   * @param label
   *          a variable of the type <code>String</code>
   * @param level
   *          a variable of the type <code>String</code>
   * @param targetId
   *          a variable of the type <code>String</code>
   * @param link
   *          a variable of the type <code>String</code>
   */
  public HMenuData(String menuVar, String label, String level, String targetId, String link)
  {
    // checked, disabled and dblMenu stay false and childsNbre stays null. level is taken as
    // passed, so a null argument overrides the "1" default.
    super();
    this.menuVar = menuVar;
    this.label = label;
    this.targetId = targetId;
    this.link = link;
    this.level = level;
    this.childsNbre = null;
  }

  /**
   * Constructor for <@link HMenuData>.
   * 
   * @param menuVar
   *          a variable of the type <code>String</code>
   * @param label
   *          a variable of the type <code>String</code>
   * @param level
   *          a variable of the type <code>String</code>
   * @param targetId
   *          a variable of the type <code>String</code>
   * @param link
   *          a variable of the type <code>String</code>
   * @param childsNbre
   *          a variable of the type <code>String</code>
   * @param checked
   *          a variable of the type <code>boolean</code>
   */
  public HMenuData(String menuVar, String label, String level, String targetId, String link,
      String childsNbre, boolean checked)
  {
    // disabled and dblMenu are not parameters and stay false here.
    super();
    this.menuVar = menuVar;
    this.label = label;
    this.targetId = targetId;
    this.link = link;
    this.level = level;
    this.childsNbre = childsNbre;
    this.checked = checked;
  }
  
  /**
   * Getter for property menuVar.
   * 
   * @return Value of property menuVar.
   */
  public String getMenuVar()
  {
    return menuVar;
  }

  /**
   * Setter for property menuVar.
   * 
   * @param menuVar
   *          New value of property menuVar.
   */
  public void setMenuVar(String menuVar)
  {
    this.menuVar = menuVar;
  }

  /**
   * Getter for property label.
   * 
   * @return Value of property label.
   */
  public String getLabel()
  {
    return label;
  }

  /**
   * Setter for property label.
   * 
   * @param label
   *          New value of property label.
   */
  public void setLabel(String label)
  {
    this.label = label;
  }

  /**
   * Getter for property targetId.
   * 
   * @return Value of property targetId.
   */
  public String getTargetId()
  {
    return targetId;
  }

  /**
   * Setter for property targetId.
   * 
   * @param targetId
   *          New value of property targetId.
   */
  public void setTargetId(String targetId)
  {
    this.targetId = targetId;
  }

  /**
   * Getter for property link.
   * 
   * @return Value of property link.
   */
  public String getLink()
  {
    return link;
  }

  /**
   * Setter for property link.
   * 
   * @param link
   *          New value of property link.
   */
  public void setLink(String link)
  {
    this.link = link;
  }

  /**
   * Getter for property level.
   * 
   * @return Value of property level.
   */
  public String getLevel()
  {
    return level;
  }

  /**
   * Setter for property level.
   * 
   * @param level
   *          New value of property level.
   */
  public void setLevel(String level)
  {
    // Any string, including null, is stored without conversion.
    this.level = level;
  }

  /**
   * Getter for property childsNbre.
   * 
   * @return Value of property childsNbre.
   */
  public String getChildsNbre()
  {
    return childsNbre;
  }

  /**
   * Setter for property childsNbre.
   * 
   * @param childsNbre
   *          New value of property childsNbre.
   */
  public void setChildsNbre(String childsNbre)
  {
    this.childsNbre = childsNbre;
  }

  /**
   * Getter for property checked.
   * 
   * @return Value of property checked.
   */
  public boolean isChecked()
  {
    return checked;
  }

  /**
   * Setter for property checked.
   * 
   * @param checked
   *          New value of property checked.
   */
  public void setChecked(boolean checked)
  {
    this.checked = checked;
  }

  /**
   * Getter for property disabled.
   * @return Value of property disabled.
   */
  public boolean isDisabled()
  {
    return disabled;
  }
  
  /**
   * Setter for property disabled.
   * @param disabled New value of property disabled.
   */
  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }
  
  /**
   * Getter for property dblMenu.
   * @return Value of property dblMenu.
   */
  public boolean isDblMenu()
  {
    return dblMenu;
  }
  
  /**
   * Setter for property dblMenu.
   * @param dblMenu New value of property dblMenu.
   */
  public void setDblMenu(boolean dblMenu)
  {
    this.dblMenu = dblMenu;
  }

}
