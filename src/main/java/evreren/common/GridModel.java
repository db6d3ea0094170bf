package evreren.common;

/**
 * Model of a grid row.
 *
 */
public interface GridModel
{
  /**
   * Cells are addressed by column name rather than by position.
   */
  String getCellValue(String colName);
  
  /**
   * Getter for property cellId.
   * @param colName 
   * @return Value of cellId.
   */
  String getCellId(String colName);
  
  /**
   * Getter for property id.
   * @return Value of id.
   */
  String getId();
  
}
