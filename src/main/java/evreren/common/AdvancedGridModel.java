/*
 * Contract for row attributes and per-column cell attributes without a ResultSet.
 */
package evreren.common;

public interface AdvancedGridModel {
    public CellData getRowData();
    public CellData getCellData(String columnId, String gridType, GridHead gridHead);
}
