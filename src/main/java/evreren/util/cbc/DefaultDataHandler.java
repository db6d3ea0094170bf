/*
 * Maps ResultSet rows onto two reused CellData objects, one for the row id and one for a cell
 * value; each call resets and returns the same object, so callers must copy it before the next
 * call. Read errors are logged and the object is still returned.
 */
package evreren.util.cbc;

import java.sql.ResultSet;

import evreren.common.AdvancedDataHandler;
import evreren.common.CellData;
import evreren.common.GridHead;
import evreren.util.logging.Log;

public class DefaultDataHandler extends AdvancedDataHandler
{

	private String rowIdFeild = null;
	private Log log = Log.getInstance();
	private CellData rowObj = new CellData();
	private CellData cellObj = new CellData();
	private int rowIdx = 0;

	public DefaultDataHandler()
	{
	}

	public DefaultDataHandler (String rowIdFeild)
	{
		this.rowIdFeild = rowIdFeild;
	}

	public CellData getRowData(ResultSet rs){
		try {
			rowObj.reset();
			if (rowIdFeild != null) {
				// The id column index is looked up once and cached; 0 means unset because JDBC
				// columns start at 1.
				if (rowIdx == 0)
					rowIdx = rs.findColumn(rowIdFeild);
				rowObj.setId(rs.getString(rowIdx));
			}
		} catch (Exception ex) {
    	    log.error(ex, "getRowData in DefaultDataHandler");
		}
		return rowObj;
	}

    public CellData getCellData(ResultSet rs, String colId, String colType, GridHead gridHead) {
		try {
			cellObj.reset();
			// Reads the column at gridHead.index; colId and colType are not used.
			cellObj.setValue(rs.getString(gridHead.index));
		} catch (Exception ex) {
    	    log.error(ex, "");
		}
	  return cellObj;
    }
}
