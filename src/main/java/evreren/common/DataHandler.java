/*
 * Per-column ResultSet hooks: whether a column needs special handling or an id, and the strings
 * for its value and id.
 */
package evreren.common;

import java.sql.ResultSet;

public interface DataHandler {
    public boolean colRequiresSpecialHandling(String colId, String colType);
    public boolean colRequiresId(String colId, String colType);
    public String getColumnValue(ResultSet rs, String colId, String colType);
    public String getColumnId(ResultSet rs, String colId, String colType);
}
