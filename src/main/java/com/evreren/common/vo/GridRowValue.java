package com.evreren.common.vo;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An added, modified or deleted grid row that is built from the row node's attributes.
 */
public class GridRowValue extends GridUpdateValue {

    /**
     * This runs after the superclass constructor has stored nodeAttributes. A node without a type
     * attribute is of unknown type.
     */
    private int updateType =  getRowUpdateType();
    
    public static final int ADD = 0;
    
    public static final int MODIFY = 1;
    
    public static final int DELETE = 2;
    
    public GridRowValue(NamedNodeMap attributes){
        super(attributes);
    }
    
    /**
     * @param updateType the updateType to set
     */
    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    /**
     * @return the updateType
     */
    public int getUpdateType() {
        return this.updateType;
    }
    
    /**
     * gets the update type
     * 
     * @return the update type, or -1 if the type is unknown
     */
    private int getRowUpdateType(){
        Node typeAtt =  nodeAttributes.getNamedItem("type");
        String type = typeAtt == null ? "" : typeAtt.getNodeValue().toLowerCase(); 
        int intType = -1;
            
        if(type.equals("add")){            
            intType = GridRowValue.ADD;            
        }else if(type.equals("modify")){
            intType = GridRowValue.MODIFY;            
        }else if(type.equals("delete")){
            intType = GridRowValue.DELETE;            
        }
        return intType;
    }

}
