package com.evreren.common.vo;

import org.w3c.dom.Node;

import evreren.xml.reader.XPathAPI;

public class GridCellValue extends GridUpdateValue {

    private String value;

    private Node cell = null;

    /**
     * Fields must be set in this order because getCellNodeValue reads cell.
     */
    public GridCellValue(Node cell) {
        super(cell.getAttributes());
        this.cell = cell;
        this.value = getCellNodeValue();
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Gets the node value of the cell node
     * 
     * @return The cell value
     */
    private String getCellNodeValue() {
        Node tmp = cell.getFirstChild();
        String cellVal = null;

        // Determine if it's an update cell
        if (tmp != null) {
            // the update node is called "updates"
            if (tmp.getNodeName().equals("updates")) {
                tmp = XPathAPI.selectSingleNode(tmp, "./value");
                if (tmp != null) {
                    cellVal = tmp.getFirstChild() != null ? tmp.getFirstChild().getNodeValue() : "";
                }
            } else {
                cellVal = tmp.getNodeValue();
            }
        } else {
            cellVal = "";
        }

        return cellVal;
    }
}
