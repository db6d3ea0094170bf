/*
 * Provides a DataHandler base whose column hooks all answer false or null, so a subclass overrides
 * only the hooks it needs and must supply getRowData for each result-set row.
 */
package evreren.common;

import java.sql.ResultSet;

public abstract class AdvancedDataHandler implements DataHandler {
    public boolean colRequiresId(String colId, String colType){
		return false;
    }
    public boolean colRequiresSpecialHandling(String colId, String colType){
		return false;
    }
    public String getColumnValue(ResultSet rs, String colId, String colType){
		 return null;
    }

    public String getColumnId(ResultSet rs, String colId, String colType){
		 return null;
    }

    public boolean isServerSideFormated() {
        return false;
    }

    public abstract CellData getRowData(ResultSet rs);

    public CellData getCellData(ResultSet rs, String colId, String colType,
        GridHead gridHead) throws Exception{
        // Reads the column by gridHead.index, not by colId, and leaves the id and both colors
        // null.
        return new CellData(null, rs.getString(gridHead.index),
                null, null);
    }
}
