package com.evreren.common.vo;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wraps the attribute map of a row or cell node. Attributes are stored with the suffix _ATT and
 * properties with the suffix _PROP.
 */
public class GridUpdateValue {

    private String id;

    private String idProperty;

    protected NamedNodeMap nodeAttributes = null;

    public GridUpdateValue(NamedNodeMap nodeAttributes){
        this.nodeAttributes = nodeAttributes;

        // The id and idProperty are copied once here. Their setters later change only these fields
        // and leave the node as it is.
        this.id = getNodeId();
        this.idProperty = getNodeIdProperty();

    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
    }


    /**
     * @param idProperty
     *            the idProperty to set
     */
    public void setIdProperty(String idProperty) {
        this.idProperty = idProperty;
    }

    /**
     * @return the idProperty
     */
    public String getIdProperty() {
        return this.idProperty;
    }

    /**
     * Gets the value of the attribute 'attName'
     * 
     * @param attName
     *            The name of the attribute to search for
     * @return The value of the attribute
     */
    public String getAttribute(String attName) {
        Node attNode = nodeAttributes.getNamedItem(attName + "_ATT");
        String attValue = (attNode != null) ? attNode.getNodeValue() : null;

        return attValue;
    }

    /**
     * Sets the value of the attribute 'attName'
     * 
     * @param attName
     *            The name of the attribute
     * @param attValue
     *            The value of the attribute
     */
    public void setAttribute(String attName, String attValue) {
        attName = attName + "_ATT";
        Node attNode = nodeAttributes.getNamedItem(attName);

        if (attNode != null) {
            if (attValue != null) {
                attNode.setNodeValue(attValue);
                nodeAttributes.setNamedItem(attNode);
            }
        }
    }

    /**
     * Gets the value of the property 'propName'
     * 
     * @param propName
     *            The name of the property to search for
     * @return The value of the property
     */
    public String getProperty(String propName) {
        Node propNode = nodeAttributes.getNamedItem(propName + "_PROP");
        String propValue = (propNode != null) ? propNode.getNodeValue() : null;

        return propValue;
    }

    /**
     * Sets the value of the property 'propName'
     * 
     * @param propName
     *            The name of the property
     * @param propValue
     *            The value of the property
     */
    public void setProperty(String propName, String propValue) {
        propName = propName + "_PROP";
        Node propNode = nodeAttributes.getNamedItem(propName);

        if (propNode != null) {
            if (propValue != null) {
                propNode.setNodeValue(propValue);
                nodeAttributes.setNamedItem(propNode);
            }
        }
    }

    /**
     * Gets the idProperty from the row or cell node attributes
     * 
     * @return The idProperty
     */
    private String getNodeIdProperty() {
        Node propAtt = nodeAttributes.getNamedItem("idProperty");
        return (propAtt != null) ? propAtt.getNodeValue() : null;
    }

    /**
     * Gets the id from the row or cell node attributes
     * 
     * @return The id
     */
    private String getNodeId() {
        Node propAtt = nodeAttributes.getNamedItem("id");
        return (propAtt != null) ? propAtt.getNodeValue() : null;
    }

}
