package evreren.common;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds a grid label read from a label node.
 */
public class GridLabel
{
  
  /** The label value. */
  public String name = null;

  /** The head align. */
  public String headAlign = null;

  /** The label id. */
  public String labelId = null;

  /** The lst child. */
  public ArrayList lstChild = new ArrayList();

  /** The col span. */
  public int colSpan = 1;

  /** The has heads. */
  public boolean hasHeads = false;

  /**
   * Constructor for <@link GridLabel>.
   * 
   * @param zNode
   *          a variable of the type <code>Node</code>
   */
  public GridLabel(Node zNode)
  {
    // readLabelInfo sets only headAlign, name and labelId. colSpan stays 1, hasHeads false and
    // lstChild empty.
    readLabelInfo(zNode);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return "value = " + name + " colSpan = " + colSpan + " hasHeads = " + hasHeads;
  }

  // Private section
  /**
   * Read label info.
   * 
   * @param zNode
   *          the z node
   */
  private void readLabelInfo(Node zNode)
  {
    // Attributes absent from the node leave the fields null. name comes from the "value"
    // attribute.
    NamedNodeMap hAtt = zNode.getAttributes();
    Node tmp = hAtt.getNamedItem("headAlign");
    if (tmp != null)
      this.headAlign = tmp.getNodeValue();
    tmp = hAtt.getNamedItem("value");
    if (tmp != null)
      this.name = tmp.getNodeValue();
    tmp = hAtt.getNamedItem("value");
    if (tmp != null)
      this.name = tmp.getNodeValue();
    tmp = hAtt.getNamedItem("id");
    if (tmp != null)
      this.labelId = tmp.getNodeValue();
  }
}
