/*
 * Turns an XML document of tree changes into value objects grouped by change type.
 * parseTreeUpdates treats every child of the root element as one change. It creates a fresh
 * voClass instance through the no-argument constructor, fills it through NestedPropertyUtils and
 * files it by its type attribute. getObjectFromString converts each text value to the property's
 * declared type. Any parse failure aborts the whole call with an IllegalArgumentException.
 */
package com.evreren.common.cbc.tree.parser;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.Date;

import evreren.util.DateUtil;
import evreren.util.StringUtil;
import evreren.util.logging.Log;

public class TreeUpdatesParser {
    protected static Log log = Log.getInstance();
        
    /**
     * Parses the tree update XML and sorts one instance of voClass per update
     * node into the add, modify and delete lists.
     * 
     * @param xml the update XML
     * @param voClass the value object class to instantiate
     * @return the collected updates
     * @throws IllegalArgumentException if the XML, a node or a property cannot be parsed
     */
    public static TreeUpdates parseTreeUpdates(String xml, Class voClass) {
        TreeUpdates updates = new TreeUpdates();
        try {

            Xpp3Dom updatedDom = Xpp3DomBuilder.build(new StringReader(xml));
            Xpp3Dom[] updateNodes = updatedDom.getChildren();
            // A root with no children yields three empty lists rather than an error.
            if (updateNodes.length == 0){
                return updates;
            }
            
            NestedPropertyUtils propertyUtils = new NestedPropertyUtils(); 
            
            int indexOfProrp = 0;
           
            for (int i=0; i < updateNodes.length; i++) {
                Object voObject = voClass.newInstance();
                Xpp3Dom update = updateNodes[i];
                
                // The idProperty, pIdProperty and property attributes name the properties that
                // receive id, parentId and the node text; id and parentId are set as strings, and
                // the text is converted first.
                String type = update.getAttribute("type");
                String id = update.getAttribute("id");
                String parentId = update.getAttribute("parentId");
                String value = update.getValue();
                String idProperty = update.getAttribute("idProperty");
                String pIdProperty = update.getAttribute("pIdProperty");
                String property = update.getAttribute("property");
                
                //Setting tree Essential values
                propertyUtils.setProperty(voObject, idProperty, id);
                propertyUtils.setProperty(voObject, pIdProperty, parentId);
                propertyUtils.setProperty(voObject, property, getObjectFromString(value, propertyUtils.getPropertyType(voObject, property)));
                
                //Getting the other _PROP properties
                String[] attNames = update.getAttributeNames();
                String propName = null;
                indexOfProrp = 0;
                // Each attribute whose name contains _PROP sets one more property, named by the
                // part before the marker. Its value is decoded as UTF-8 with plus signs turned
                // into spaces, e.g. label_PROP="New+Folder" sets label to New Folder.
                for(int p=0; p < attNames.length; p++) {                   
                    propName = attNames[p];                
                    indexOfProrp = propName.indexOf("_PROP");
                    if( indexOfProrp > -1) {                       
                        String propValue = StringUtil.decode(update.getAttribute(propName), "UTF-8");                       
                        propValue = propValue.replaceAll("[\\+]"," " );
                        propName = propName.substring(0,indexOfProrp);
                       
                        propertyUtils.setProperty(voObject, propName, getObjectFromString(propValue, propertyUtils.getPropertyType(voObject, propName)));
                    }
                }
                
                // A type other than add, modify or delete drops the object; a missing type
                // attribute makes equals throw, which fails the whole parse.
                if (type.equals("add")) {                   
                    updates.getLstAdd().add(voObject);                   
                } else if (type.equals("modify")) {                 
                    updates.getLstModify().add(voObject);                   
                } else if (type.equals("delete")) {                   
                    updates.getLstDelete().add(voObject);
                }
                
                
                
            }

        } catch (Exception e) {
            log.error(e, "");
            throw new IllegalArgumentException("Tree updates could not be parsed", e);
        }
        return  updates;
    }

    /**
     * Blank or null text gives null, and a failed conversion is logged and also gives null, so the
     * property is set to null instead of the parse failing.
     */
    private static Object getObjectFromString(String src, Class type) {
        src = (src == null ? "" : src.trim());
        if (src.length() == 0) {
            return null;
        }        
        Object result = null;
        try {
            if (type.isInstance(String.class)) {
                result = src;
            } else if (type.isAssignableFrom(Date.class)) {               
                result = DateUtil.getFormatedDate(src);           
            } else {
                // For a Boolean, a single digit maps 1 to true and any other digit to false, e.g.
                // 0 becomes Boolean("false").
                if (type.equals(Boolean.class) && src.matches("\\d")) {
                    src = src.equals("1") ? "true" : "false";
                }
                // Other types need a public constructor taking one String, as Integer, Long or
                // BigDecimal have; e.g. 42 for an Integer property gives Integer 42.
                Constructor constructor = type.getConstructor(new Class[] { src.getClass() });
                result = constructor.newInstance(new Object[] { src });
            }
        } catch (Exception ex) {
            log.error(ex, "");
        }       
        return result;
    }    
}
