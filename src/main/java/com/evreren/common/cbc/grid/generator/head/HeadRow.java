/*
 * Keeps the head cells of one grid header row in the order they were added, and reads them back by
 * position or as the whole list.
 */
package com.evreren.common.cbc.grid.generator.head;

public class HeadRow {

	private java.util.Vector headCellList = null;
	
	public HeadRow(){
		this.headCellList = new java.util.Vector();
	}
	
	public void addHeadCell(com.evreren.common.cbc.grid.generator.head.HeadCell headCell){
		if(this.headCellList == null){
			this.headCellList = new java.util.Vector();
		}
		this.headCellList.add(headCell);
	}
	
	public com.evreren.common.cbc.grid.generator.head.HeadCell getHeadCell(int index){
		if(this.headCellList != null){
			// An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException; null comes back
			// only when the list itself is null.
			return (com.evreren.common.cbc.grid.generator.head.HeadCell)this.headCellList.elementAt(index);
		}
		return null;
	}

	/**
	 * @return Returns the headCellList.
	 */
	public java.util.Vector getheadCellList() {
		return headCellList;
	}
}
