/*
 * Mutable value holder that pairs a collection name with a Class and a property name. Values come
 * in through the constructor or the setters and go out through the getters, and toString joins all
 * three into one line for diagnostics.
 */
package com.evreren.common.beantransform;

public class PropertyCollectionDefinition {
    private Class type;
    private String collectionName;
    private String propertyName;

    /**
     * Arguments come in the order collection name, type, property name, which differs from the
     * field order; none is checked, so any of them may be null.
     */
    public PropertyCollectionDefinition(String collectionName, Class type,
                                        String propertyName) {
        this.collectionName = collectionName;
        this.type = type;
        this.propertyName = propertyName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Class getType() {
        return type;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public void setType(Class type) {
        this.type = type;
    }

    /**
     * Each part starts with a space, so the text begins with one, and a null field prints as the
     * word null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" collectionName: ").append(collectionName);

        sb.append(" propertyName: ").append(propertyName);
        sb.append(" type: ").append(type);

        return sb.toString();
    }



}
