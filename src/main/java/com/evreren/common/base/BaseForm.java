package com.evreren.common.base;

import com.evreren.common.exception.SoftSolException;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorActionForm;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import evreren.util.logging.Log;
import evreren.util.xml.XmlToString;
import evreren.xml.reader.XPathAPI;

/**
 * Base Struts form. It carries per-screen alerts and notifications, plus external-field and
 * augmentation layouts parsed from XML configuration.
 */
public class BaseForm extends ValidatorActionForm {

    /**
     * Common logging member 
     */
    protected static Log log = Log.getInstance();
    /**
     * Member holding the next screen alerts to be displayed
     */
    List lstAlerts = new ArrayList();
    /**
     * Member holding the next screen ERROR alert to be displayed
     */
    List lstErrAlerts = new ArrayList();
    /**
     * Member holding the next screen INFO alert to be displayed
     */
    List lstInfoAlerts = new ArrayList();
    /**
     * Member holding the next screen Notification message to be displayed
     */
    String notification = null;
    /**
     * Notification Window width
     */
    int notWidth = 130;
    /**
     * Notification Window height
     */
    int notHeight = 40;
    /**
    * Member holding last search param input.
    */
    private String lastSearchParamInput = null;
    /**
    * Member holding list of statements to execute
    */
    String[] externalStmts = null;
    /**
    * Member to hold all the external fields that will be used 
    * in this screen. 
    */
    HashMap externalElts = new HashMap();
    /**
    * Member to hold all the external fields group that will be used 
    * in this screen. 
    */
    HashMap externalGrps = new HashMap();
    /**
    * Member to hold all the external screens 
    * to be loaded through this screen. 
    */
    HashMap extScreenEvts = new HashMap();
    /**
    * Member to hold the XML describing the external fields. 
    */
    String dpXML = null;

    /**
     * Method to validate the form. 
     * Overriden from org.apache.struts.action.ActionForm
     * @param mapping  A mapping for current session.
     * @param request  A request for current session.
     */
    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        // Always returns no errors; subclasses override it to validate.
        ActionErrors errors = new ActionErrors();

        return errors;
    }

    /**
     * Method to add warning alert class to the current form 
     */
    public void addAlert(String alert) {
        lstAlerts.add(alert);
    }

    /**
     * Method to add error alert class to the current form 
     */
    public void addAlert(SoftSolException ex) {
        // Despite the name, this goes to the error list, and only the exception message is kept.
        lstErrAlerts.add(ex.getMessage());
    }

    /**
     * Method to add error alert class to the current form 
     */
    public void addErrAlert(String alert) {
        lstErrAlerts.add(alert);
    }

    /**
     * Method to add Information alert class to the current form 
     */
    public void addInfoAlert(String alert) {
        lstInfoAlerts.add(alert);
    }

    /**
     * Method to clear warning alerts.
     */
    public void clearAlerts() {
        lstAlerts.clear();
    }
    
    /**
     * Method to clear ERROR alerts.
     */
    public void clearErrAlerts() {
        lstErrAlerts.clear();
    }

    /**
     * Method to clear Information alerts.
     */
    public void clearInfoAlerts() {
        lstInfoAlerts.clear();
    }

    /**
     * Method for retrieving warning alerts.
     * @return  Iterator of alert messages
     */
    public Iterator getAlert() {
        return lstAlerts.iterator();
    }

    /**
     * Method for retrieving error alerts.
     * @return  Iterator of alert messages
     */
    public Iterator getErrAlerts() {
        return lstErrAlerts.iterator();
    }

    /**
     * Method for retrieving Information alerts.
     * @return  Iterator of alert messages
     */
    public Iterator getInfoAlerts() {
        return lstInfoAlerts.iterator();
    }

    /**
     * Method for setting notification message.
     * @param notification String holding the notification message
     */
    public void setNotification(String notification) {
        this.notification = notification;
    }

    /**
     * Method for setting notification message.
     * @param notification String holding the notification message
     */
    public void setNotification(String notification, int width, int height) {
        notWidth = width;
        notHeight = height;
        this.notification = notification;
    }

    /**
     * Method to get the notification message
     * @return String holding the notification message
     */
    public String getNotification() {
        return notification;
    }

    /**
     * Method to get the notification window width
     * @return int holding the notification window width
     */
    public int getNotWidth() {
        return notWidth;
    }

    /**
     * Method to get the notification window height
     * @return int holding the notification window height
     */
    public int getNotHeight() {
        return notHeight;
    }

    /**
     * Method for resetting the form.
     * @param mapping  A mapping for current session
     * @param request  A request for current session
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before populating the form. Setting UTF-8 here makes request
        // parameters decode as UTF-8, which only works before any parameter is read.
        try {
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            log.error(ex, "");
        }
    }

    /**
     * @return Returns the lastSearchParamInput.
     */
    public String getLastSearchParamInput() {
        return lastSearchParamInput;
    }

    /**
     * @param lastSearchParamInput
     *            The lastSearchParamInput to set.
     */
    public void setLastSearchParamInput(String lastSearchParamInput) {
        this.lastSearchParamInput = lastSearchParamInput;
    }

    /**
     * All parse failures are swallowed. The maps may then be partly filled, while dpXML keeps its
     * old value because it is assigned only after a full parse. Entries from earlier calls are not
     * cleared; only "allFieldsDetails" is replaced.
     */
    public void setDpXML(String dpXML) {
        try {
            Xpp3Dom headDom = Xpp3DomBuilder.build(new StringReader(dpXML));
            Xpp3Dom screenEvents = headDom.getChild("screenEvents");
            Xpp3Dom[] tables = headDom.getChildren("table");
            HashMap allElts = new HashMap();
            if(screenEvents != null){
                // For each child of screenEvents, only its first child's name and value are kept,
                // keyed by that child's name.
                Xpp3Dom[] attList = screenEvents.getChildren();
                for (int i = 0; i < attList.length; i++) {
                    HashMap evts = new HashMap();
                    evts.put(attList[i].getChild(0).getName(), attList[i].getChild(0).getValue());
                    extScreenEvts.put(attList[i].getName(), evts);
                }
            }
            for (int i = 0; i < tables.length; i++) {
            		// Tables without a fields element are skipped and get no group entry.
            		if(tables[i].getChild("fields") != null){
                    String tableName = tables[i].getAttribute("name");
	                Xpp3Dom[] fields = tables[i].getChild("fields").getChildren();
	                String allFields = "";
	                HashMap pkFields = new HashMap();
	                HashMap eltMap = new HashMap();
	                for (int j = 0; j < fields.length; j++) {
	                		HashMap fieldDtl = new HashMap();
                        String position = fields[j].getAttribute("position");
                        String element = fields[j].getAttribute("element");
                        // Field names are upper-cased in every key. Each field needs a position
                        // attribute and a label child; otherwise the parse stops here.
                        String fieldName = fields[j].getName().toUpperCase();
                        String label = fields[j].getChild("label").getValue();
                        String type = fields[j].getAttribute("type");
                        fieldDtl.put("label", label);
                        fieldDtl.put("type", type);
                        if(fields[j].getChild("attributes") != null){
                            Xpp3Dom[] attList = fields[j].getChild("attributes").getChildren();
                            for (int k = 0; k < attList.length; k++) {
                                fieldDtl.put(attList[k].getName(), attList[k].getValue());
                            }
                        }
                        if(fields[j].getChild("events") != null){
                        		if(fields[j].getChild("events").getChild("change") != null){
                                fieldDtl.put("change", fields[j].getChild("events").getChild("change").getValue());
                        		}
                        		if(fields[j].getChild("events").getChild("click") != null){
                                fieldDtl.put("click", fields[j].getChild("events").getChild("click").getValue());
                        		}
                        }
                        // Example: field "code" with position "after" and element "amount" in
                        // table ACC gives externalElts["after-amount"]["ACC.CODE"] = "CODE". Other
                        // positions appear only in allFieldsDetails.
                        if(position.equals("top") || position.equals("btm")){
                            HashMap map = (HashMap) externalElts.get(position);
                            if(map == null)
                                map = new HashMap();
                            map.put(tableName + "." + fieldName, fieldName);
                        	externalElts.put(position, map);
                        }
                        if(position.equals("after") || position.equals("before")){
                            HashMap map = (HashMap) externalElts.get(position + "-" + element);
                            if(map == null)
                                map = new HashMap();
                            map.put(tableName + "." + fieldName, fieldName);
                            externalElts.put(position + "-" + element, map);
                        }
	                	// A field is a key field only when isPK is exactly "true". Key fields map
	                	// to their value attribute, others to their type.
	                	boolean isPK = (fields[j].getAttribute("isPK") != null && fields[j].getAttribute("isPK").equals("true"));
	                	if(isPK){
	                		pkFields.put(fieldName, fields[j].getAttribute("value"));
	                	}else{
                            eltMap.put(fieldName, fields[j].getAttribute("type"));
                        }
                        allElts.put(tableName + "." + fieldName, fieldDtl);
	                }
	                HashMap grpMap = new HashMap();
                    grpMap.put("pkFields", pkFields);
                    grpMap.put("eltMap", eltMap);
	                // A later table with the same name replaces the earlier group.
	                externalGrps.put(tableName, grpMap);
	            }
            }
            externalElts.put("allFieldsDetails", allElts);
	        this.dpXML = dpXML;
        } catch (Exception e) {}
    }
    
    
    /**
    * Member to hold Augmentation XML configuration. 
    */
    String fieldsXML = null;
    /**
    * Member to hold Augmentation Elements as MAP. 
    */
    Map<String,Map<String,Map<String,String>>> augEltsMap = null;
    /**
     * Member to hold Augmentation configuration as MAP. 
     */
    Map<String,String> augConfig = null;
    private boolean isAugActive = false;
    /**
     * Not guarded, so malformed configuration throws to the caller. Both /augconfig and its table
     * element must exist, because divider and header are read before fields is checked.
     */
    public void setFieldsXML(String fieldsXML) {
        Document fieldsXMLDoc = XmlToString.stringToXml(fieldsXML);
        Node augRootNode = XPathAPI.selectSingleNode(fieldsXMLDoc, "/augconfig");
        Node fieldsNode = XPathAPI.selectSingleNode(augRootNode, "./table/fields");
        Node divider = XPathAPI.selectSingleNode(augRootNode, "./table").getAttributes().getNamedItem("divider");
        Node header = XPathAPI.selectSingleNode(augRootNode, "./table").getAttributes().getNamedItem("header");
        
        // When fields is missing or empty, the previous augConfig, augEltsMap and isAugActive are
        // left as they were.
        if(fieldsNode != null && fieldsNode.getChildNodes().getLength()>0){
        	augConfig = new HashMap<String,String>();
    		// LinkedHashMap keeps positions and fields in XML order for rendering.
    		augEltsMap = new LinkedHashMap<String,Map<String,Map<String,String>>>();
    		Map<String,String> fieldDetail = null;
    		Node fieldNode = null;
    		Node labelNode = null;
    		NodeList fieldsNodes =fieldsNode.getChildNodes();
    		
    		// The root type attribute and the table/dataSource text are both required.
    		augConfig.put("augType", augRootNode.getAttributes().getNamedItem("type").getFirstChild().getNodeValue());
    		augConfig.put("dataSource", XPathAPI.selectSingleNode(augRootNode, "./table/dataSource").getFirstChild().getNodeValue());
    		if(null != divider){
    			augConfig.put("divider", divider.getFirstChild().getNodeValue());
    		}
    		if(null != header){
    			augConfig.put("header", header.getFirstChild().getNodeValue());
    		}
    		// Every element child of fields is treated as a field. It must carry dataType, position,
    		// element, rowIndex, colIndex, use and size. The label and dbName default to "".
    		for (int k = 0; k < fieldsNodes.getLength(); k++) {
    			fieldNode = fieldsNodes.item(k);
    			if (fieldNode.getNodeType() != Node.ELEMENT_NODE) continue;
    			String fieldName = fieldNode.getNodeName();
    			labelNode = XPathAPI.selectSingleNode(fieldNode, "./label");
    			String label = (labelNode != null)?labelNode.getFirstChild().getNodeValue():"";
    			String dataType = fieldNode.getAttributes().getNamedItem("dataType").getFirstChild().getNodeValue();
    			String position = fieldNode.getAttributes().getNamedItem("position").getFirstChild().getNodeValue();
    			String element = fieldNode.getAttributes().getNamedItem("element").getFirstChild().getNodeValue();
    			String rowIndex = fieldNode.getAttributes().getNamedItem("rowIndex").getFirstChild().getNodeValue();
    			String colIndex = fieldNode.getAttributes().getNamedItem("colIndex").getFirstChild().getNodeValue();
    			String use = fieldNode.getAttributes().getNamedItem("use").getFirstChild().getNodeValue();
    			// The size value is discarded, but a field without it still fails here.
    			fieldNode.getAttributes().getNamedItem("size").getFirstChild().getNodeValue();
    			String dbName = "";
    			if(null != fieldNode.getAttributes().getNamedItem("dbName"))
    				dbName = fieldNode.getAttributes().getNamedItem("dbName").getFirstChild().getNodeValue();
    			
    			fieldDetail = new HashMap<String, String>();
    			fieldDetail.put("dataType",dataType);
    			fieldDetail.put("label",label);
    			fieldDetail.put("dbName",dbName);
    			fieldDetail.put("use",use);
    			fieldDetail.put("rowIndex",rowIndex);
    			fieldDetail.put("colIndex",colIndex);
    			
    			if(position.equals("top") || position.equals("btm")){
	                Map<String,Map<String,String>> posEltsMap = augEltsMap.get(position);
	                if(posEltsMap == null){
	                    posEltsMap = new LinkedHashMap<String,Map<String,String>>();
	                	augEltsMap.put(position, posEltsMap);
	                }
	                posEltsMap.put(fieldName, fieldDetail);
                }
	            if(position.equals("after") || position.equals("before")){
	                Map<String,Map<String,String>> posEltsMap = augEltsMap.get(position+"-"+element);
	                if(posEltsMap == null){
	                    posEltsMap = new LinkedHashMap<String,Map<String,String>>();
	                	augEltsMap.put(position+"-"+element, posEltsMap);
	                }
	                posEltsMap.put(fieldName, fieldDetail);
	            }
    		}
    		
    		// Augmentation is active only if at least one field had a top, btm, after or before
    		// position.
    		isAugActive = (!augEltsMap.isEmpty());
        }
        System.out.println("setFieldsXML Method");
        System.out.println("augEltsMap[" + augEltsMap + "]");
        this.fieldsXML = fieldsXML;
    }
    
    /**
     * @return Returns the externalStmts.
     */
    public String[] getExternalStmts() {
        return externalStmts;
    }

    /**
     * @param externalStmts
     *            The externalStmts to set.
     */
    public void setExternalStmts(String[] externalStmts) {
        this.externalStmts = externalStmts;
    }

    /**
     * @return Returns the externalElts.
     */
    public HashMap getExternalElts() {
        return externalElts;
    }

    /**
     * @param externalElts
     *            The externalElts to set.
     */
    public void setExternalElts(HashMap externalElts) {
        this.externalElts = externalElts;
    }
    
    public String getDpXML() {
        return dpXML;
    }
    
    public HashMap getExternalGrps() {
        return externalGrps;
    }

    public void setExternalGrps(HashMap externalGrps) {
        this.externalGrps = externalGrps;
    }

    public HashMap getExtScreenEvts() {
        return extScreenEvts;
    }

    public void setExtScreenEvts(HashMap extScreenEvts) {
        this.extScreenEvts = extScreenEvts;
    }
    

    /**
     * @return Returns the fieldsXML.
     */
    public String getFieldsXML() {
        return fieldsXML;
    }

    /**
     * @return Returns the augEltsMap.
     */
    public Map<String,Map<String,Map<String,String>>> getAugEltsMap() {
        return augEltsMap;
    }
    /**
     * @return Returns the augConfig.
     */
    public Map<String,String> getAugConfig() {
        return augConfig;
    }
    
    /**
     * @return Returns the isAugActive.
     */
    public boolean isAugActive() {
        return isAugActive;
    }
}
