package com.evreren.common.util;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.engine.mapping.result.BasicResultMapping;
import com.ibatis.sqlmap.engine.mapping.result.ResultMap;
import com.evreren.common.base.IbatisSqlMapClient;
import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.cbc.form.DropDownListParser;
import com.evreren.common.cbc.grid.generator.GridChartExport;
import com.evreren.common.cbc.grid.generator.GridCsvExport;
import com.evreren.common.cbc.grid.generator.GridRenderer;
import com.evreren.common.cbc.grid.generator.RotateGridRenderer;
import com.evreren.common.cbc.grid.generator.head.HeadCell;
import com.evreren.common.cbc.grid.parser.GridUpdatesParser;
import com.evreren.common.cbc.lightGrid.LightGridRenderer;
import com.evreren.common.vo.GridParamsSC;
import com.evreren.common.vo.GridParamsSCImpl;
import com.evreren.common.vo.GridUpdates;
import com.evreren.tns.bo.util.DictionaryMgrBO;
import com.evreren.usm.vo.util.UserContextVO;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.ibatis.mapping.ResultMapping;
import org.mybatis.spring.SqlSessionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import evreren.common.CBCGridHandler;
import evreren.common.CBCTreeHandler;
import evreren.common.CellData;
import evreren.common.SiteMapData;
import evreren.tools.encoders.BASE64Encoder;
import evreren.util.DateUtil;
import evreren.util.StringUtil;
import evreren.util.cbc.HTMLGridSupport;
import evreren.util.cbc.HTMLHMenuSupport;
import evreren.util.cbc.HTMLHighChartSupport;
import evreren.util.cbc.HTMLMenuSupport;
import evreren.util.cbc.HTMLTabMenuSupport;
import evreren.util.cbc.HTMLThesaurusSupport;
import evreren.util.cbc.HTMLTreeSupport;
import evreren.util.cbc.HTMLWebMenuSupport;
import evreren.util.cbc.TreeSupport;
import evreren.util.dao.DbCaller;
import evreren.util.logging.Log;
import evreren.util.xml.XmlToString;
import evreren.xml.reader.XPathAPI;

public class CBCHelper {

	protected final static Log log = Log.getInstance();	
	
	private static NestedPropertyUtils nestedBeanUtil = new NestedPropertyUtils();
	
	private static SoftSuiteProperties properties = SoftSuiteProperties.getInstance();
	/**
	 * Construct a combo XML structure
	 * @param list List of beans
	 * @param comboName Combo name attribute
	 * @param value The name of the bean property which will run as an 'value' attribute for the combo tag 
	 * @param label The name of the bean property which will become the text of the combo tag 
	 * @param selectedVal If specified, selected option will be filtered according to this value.
	 * @param addEmptyOption if set to true - an empty option will be added at the begining of the created combo 
	 * @param params represents a CBCInputParams object used to set the generated combo attributes 
	 * @return String representing the created combo XML
	 * @throws Exception if any exception is encountered while creating the combo XML string 
	 */	
	public static String constructCombo(Collection list,String comboName ,String label,String value, boolean addEmptyOption,String selectedVal,CBCInputParams params) throws Exception{
		StringBuffer sb = new StringBuffer(2048);
		sb.append("<combo ");
		if(params != null)
			params.prepareAttributes(sb);
		sb.append(" id='").append(comboName).append("'> ");
		if(addEmptyOption){
			sb.append("<option></option>");
		}
		Iterator it = list.iterator();
		String valueFromBean = null;
		String labelFromBean = null;
		Object tmp = null;
		String prop=null;
		while (it.hasNext()) {
			Object bean = it.next();
			if(value != null){
				tmp = nestedBeanUtil.getProperty(bean, value);
				valueFromBean = tmp==null?null:tmp.toString();
			}
			if(label != null){
				tmp = nestedBeanUtil.getProperty(bean, label);
				labelFromBean = tmp==null?"":tmp.toString();
			}else
				labelFromBean = "";
			
			
			sb.append("<option ");	
			if (valueFromBean != null)
				sb.append(" value='").append(valueFromBean).append("' ");
			if(selectedVal!=null && selectedVal.equals(valueFromBean)){
				sb.append(" selected='true' ");
			}
			if (params!=null){
				Iterator propAttIt = null;
				List optionAtt = params.getOptionAttributes();
				String encodedValue = null;
				if (optionAtt!=null){
					propAttIt = optionAtt.iterator();
					String att = null;
					while (propAttIt.hasNext()){
						att =(String) propAttIt.next(); 
						tmp = nestedBeanUtil.getProperty(bean, att); 
						if (tmp != null){
							encodedValue = StringUtil.encode(tmp.toString(), "UTF-8");
							encodedValue = encodedValue.replaceAll("[\\+]", " ");
							sb.append(" ").append(att)
							.append("_ATT=\"").append(encodedValue).append("\" ");
						}
								
					}
				}
				List optionProp = params.getOptionProperties();
				if (optionProp!=null){
					propAttIt = optionProp.iterator();
					prop = null;
					while (propAttIt.hasNext()){
						prop= (String)propAttIt.next(); 
						tmp = nestedBeanUtil.getProperty(bean, prop);
						if (tmp != null){
							encodedValue = StringUtil.encode(tmp.toString(), "UTF-8");
							encodedValue = encodedValue.replaceAll("[\\+]", " ");
							sb.append(" ").append(prop)
							.append("_PROP=\"").append(encodedValue).append("\" ");
						}
					}
				}
			}			
			sb.append("><![CDATA[").append(StringUtil.toUnicode(labelFromBean)).append("]]></option>");
		 }
		 sb.append("</combo>");
		 
		 return sb.toString();
	}
	
	public static String constructCombo(Collection list,String comboName ,String label,String value, boolean addEmptyOption,CBCInputParams params) throws Exception{		 
		return constructCombo(list, comboName, label, value, addEmptyOption, null, params);
	}
	
	/**
	 * Constructs a string representing an "error" type XML result
	 * @param msg The error message
	 * @return String representing the created "error" XML
	 */
	public static String constructError(String msg){
		if ("DEV".equals(properties.getEnvProfile())) {
            return new StringBuilder("<error> <![CDATA[")   .append(msg)
                                                .append("]]> </error>").toString();
		} else {
			 return "<error>An ERROR has been encountered. Please check the Logs</error>";
		}
	}
	
	/**
	 * Construct a String which represents an "info" type XML result
	 * @param msg The info message
	 * @return String representing the created "info" XML
	 */
	public static String constructInfo(String msg){
		return new StringBuilder("<info> <![CDATA[").append(msg)
											.append("]]> </info>").toString();
	}
	
	/**
	 * Construct a String which represents a "warning" type XML result	 
	 * @param msg The warning message
	 * @return String representing the created "warning" XML
	 */
	public static String constructWarning(String msg){
		return new StringBuilder("<warning> <![CDATA[").append(msg)
												.append("]]> </warning>").toString();									
	}
	
	private static String constructInputVal( Object bean,String inputName , String id ,String value ,String xml ,CBCInputParams params) throws Exception{
		StringBuffer sb = new StringBuffer(1024);
		String idFromBean =null;
		String encodedValue = null;
		Object tmp = null;
		if (bean != null){
			if(id != null){
			
			tmp = nestedBeanUtil.getProperty(bean, id);
			idFromBean = tmp==null?"":tmp.toString();
			}
			else
				idFromBean = "";
		}
		else{
			idFromBean = id==null?"":id;
		}
		String valueFromBean = null;
		if (bean != null){
			if(value != null){
				
				tmp = nestedBeanUtil.getProperty(bean, value);
				valueFromBean = tmp==null?"":tmp.toString();	
			}
			else{
				valueFromBean="";
			}			
		}
		else{
			valueFromBean = value==null?"":value;
		}
		 sb.append("<input ");
		 if (params!=null)
			 params.prepareAttributes(sb);
		 sb.append(" id=\"").append(inputName).append("\" >");
         encodedValue = URLEncoder.encode(idFromBean, "UTF-8");
         encodedValue = encodedValue.replaceAll("[\\+]", " ");
		 sb.append("<id><![CDATA[").append(encodedValue).append("]]></id>");                      
         if (valueFromBean.indexOf("<![CDATA[") > -1) {
             sb.append("<value>").append(valueFromBean).append("</value>");  
         } else {
        	encodedValue = URLEncoder.encode(valueFromBean, "UTF-8");
        	encodedValue = encodedValue.replaceAll("[\\+]", " ");
            sb.append("<value><![CDATA[").append(encodedValue).append("]]></value>");
         }
         if (xml!=null)
        	 sb.append("<xml>").append(xml).append("</xml>");
		if (params!=null){
			StringBuffer userAtt = new StringBuffer(1024);
			StringBuffer userProp =new StringBuffer(1024); 
			
			if (bean != null){
				List inputBeanAttributes = params.getInputBeanAttributes(); 
				if ( inputBeanAttributes!=null){
					Iterator inputBeanAttributesItr = inputBeanAttributes.iterator();  
					while (inputBeanAttributesItr.hasNext() ){
						String property =(String) inputBeanAttributesItr.next();
						Object propertyVal =  nestedBeanUtil.getProperty(bean, property);
						if (propertyVal!=null){
							userAtt.append("<").append(property).append("><![CDATA[").append(propertyVal.toString()).
							append("]]></").append(property).append(">");
						}
					}						
				}
				
				List inputBeanProperties = params.getInputBeanProperties(); 
				if ( inputBeanProperties!=null){
					Iterator inputBeanPropertiesItr = inputBeanProperties.iterator();  
					while (inputBeanPropertiesItr.hasNext() ){
						String property =(String) inputBeanPropertiesItr.next();
						Object propertyVal =  nestedBeanUtil.getProperty(bean, property);
						if (propertyVal!=null){
							userProp.append("<").append(property).append("><![CDATA[").append(propertyVal.toString()).
							append("]]></").append(property).append(">");
						}
					}						
				}
			}
			
			Map staticAtt = params.getInputStaticAttributes();
			if (staticAtt != null){
				Iterator keys = staticAtt.keySet().iterator();
				String attName = null;
				while (keys.hasNext()){
					attName =(String) keys.next(); 
					userAtt.append("<").append(attName).append("><![CDATA[").append((String)staticAtt.get(attName)).
					append("]]></").append(attName).append(">");
				}
			}
			
			Map staticProp = params.getInputStaticProperties();
			if (staticProp != null){
				Iterator keys = staticProp.keySet().iterator();
				String propName=null;
				while (keys.hasNext()){
					propName = (String)keys.next(); 
					userProp.append("<").append(propName).append("><![CDATA[").append((String)staticProp.get(propName)).
					append("]]></").append(propName).append(">");
				}
			}
			sb.append("<att>").append(userAtt).append("</att>");
			sb.append("<prop>").append(userProp).append("</prop>");
			if (params.getDescription()!=null && !"".equals(params.getDescription()) )
				sb.append("<description><![CDATA[").append(params.getDescription()).append("]]></description>");
		}
		sb.append("</input>");
		return sb.toString();
	}
	
	/**
	 * Constructs a string repesenting an 'input' type XML structure for a spacified bean 
	 * @param bean The given bean object 
	 * @param inputName The name of the created XML
	 * @param id The property from the given bean object which will 'act' as the id of the created XML
	 * @param value The property from the given bean object which will 'act' as the value of the created XML
	 * @param params Represents a CBCInputParams object used to setup attributes and properties of the XML 
	 * @return String repesenting the 'input' type XML created for the given bean. 
	 * @throws Exception if the creation of this string fails
	 */
	public static String constructInput( Object bean,String inputName , String id ,String value ,CBCInputParams params) throws Exception{
		return constructInputVal(bean, inputName, id, value, null, params);
	}	
	
	/**
	 * Constructs a string repesenting an 'input' type XML structure 
	 * @param inputName The name of the created XML
	 * @param id The id of the created XML
	 * @param value The value of the created XML
	 * @param params Represents a CBCInputParams object used to setup attributes and properties of the XML 
	 * @return String repesenting the 'input' type XML. 
	 * @throws Exception if the creation of this string fails
	 */
	public static String constructInput( String inputName , String id ,String value ,CBCInputParams params) throws Exception{
		return constructInputVal(null, inputName, id, value, null, params);
	}
	
	
	public static String constructInput( String inputName , int id ,String value ,CBCInputParams params) throws Exception{
		return constructInputVal(null, inputName, String.valueOf(id), value, null, params);
	}
	public static String constructInput( String inputName , int id ,int value ,CBCInputParams params) throws Exception{
		return constructInputVal(null, inputName, String.valueOf(id), String.valueOf(value), null, params);
	}
	/**
	 * Constructs a string repesenting an 'input' type XML structure for a spacified bean (same as constructInput method - including the ability to receive a xml string)
	 * @param bean The given bean object
	 * @param inputName The name of the created XML
	 * @param id The property from the given bean object which will 'act' as the id of the created XML
	 * @param value The property from the given bean object which will 'act' as the value of the created XML
	 * @param xml XML content placed as is inside the 'xml' element of the input
	 * @param params Represents a CBCInputParams object used to setup attributes and properties of the XML
	 * @return String repesenting the 'input' type XML created for the given bean.
	 * @throws Exception if the creation of this string fails
	 */
	public static String constructComplexInput( Object bean,String inputName , String id ,String value ,String xml,CBCInputParams params) throws Exception{
		return constructInputVal(bean, inputName, id, value, xml, params);
	}
	
	/**
	 * Constructs a string repesenting an 'input' type XML structure (same as constructInput method - including the ability to receive a xml string)
	 * @param inputName The name of the created XML
	 * @param id The id of the created XML
	 * @param value The value of the created XML
	 * @param xml XML content placed as is inside the 'xml' element of the input
	 * @param params Represents a CBCInputParams object used to setup attributes and properties of the XML 
	 * @return String repesenting the 'input' type XML. 
	 * @throws Exception if the creation of this string fails
	 */
	public static String constructComplexInput(String inputName, String id, String value, String xml, CBCInputParams params) throws Exception {
	    
	    return constructInputVal(null, inputName, id, value, xml, params);
	}
	
	
	
	/**
	 * Builds the rows XML for the given beans using the "xHeads" request parameter
	 * @param voBeans the beans to render
	 * @param request the ServletRequest holding the "xHeads" parameter
	 * @param handler CellData provider, may be null
	 * @return the rows XML, or null if the "xHeads" parameter is missing
	 */
	
	public static String constructRows(Collection voBeans ,ServletRequest request,CBCGridHandler handler){
		if (log.isLoggable(5))
		    log.entering(new Object[]{voBeans});
		
		String rowsXml = null; 
		String xHeads = request.getParameter("xHeads");
		if (xHeads==null){
		    
			log.error("constructRows xHeads parameter not found in request");
			rowsXml = null; 
		}
		else{ 		
			rowsXml = constructRow( voBeans,null,xHeads,handler);
		}
		if (log.isLoggable(5))
            log.exiting(rowsXml);
		
		return rowsXml;
	}
		
	public static String constructRow(Object voBean ,ServletRequest request,CBCGridHandler handler){				
		if (log.isLoggable(5))
            log.entering(new Object[]{voBean});
		String rowXml = null;
		String xHeads = request.getParameter("xHeads");
		if (xHeads==null){
		    
			log.error("constructRow xHeads parameter not found in request");
			rowXml = null; 
		}
		else{ 
			rowXml = constructRow( null,voBean,xHeads,handler); 
		}
		if (log.isLoggable(5))
            log.exiting(rowXml);
		return rowXml;		
	}
	
    /**
     * Returns the rows xml for a collection of beans or for a single bean
     * @param voBeans the beans to render, may be null
     * @param voBean the single bean to render when voBeans is null
     * @param xHeads the grid heads xml
     * @return Rows xml
     */
	private static String constructRow(Collection voBeans ,Object voBean,String xHeads,CBCGridHandler handler){		
		StringBuffer rowSb = new StringBuffer(4096);
		PropertyUtilsInterface pUtil = new NestedPropertyUtils();		
		SimpleDateFormat sdf = new SimpleDateFormat();
		NodeList headList = null;
		Document headsDoc = null;
		headsDoc = XmlToString.stringToXml(xHeads);		
		headList = XPathAPI.selectNodeList(headsDoc,"//EltHeads");
		String rowIdProrp;		
		rowIdProrp = headsDoc.getDocumentElement().getAttribute("idProperty");	
		rowSb.append("<LstElt>");
		if (voBeans!=null){
			Iterator it = voBeans.iterator();		
			while (it.hasNext()){
				appendRowXmlFromBean(rowSb, it.next(), pUtil, rowIdProrp, headList, sdf,handler);			
			}
		}
		else 
			if (voBean!=null){
				appendRowXmlFromBean(rowSb, voBean, pUtil, rowIdProrp, headList, sdf,handler);
				}
		
		rowSb.append("</LstElt>");
		return rowSb.toString();
	}
	
	
	private static void appendRowXmlFromBean(StringBuffer rowSb,Object bean,PropertyUtilsInterface pUtil,String rowIdProrp,NodeList headList,SimpleDateFormat sdf,CBCGridHandler handler) {
		
		String cellIdProp;
		String cellProrp;
		String colId;
		String colType;
		String cellIdPropVal;
		String cellProrpVal;
		String rowIdProrpVal;
		String timeFormat = null;
		Object tmp = null;
		Element head = null;
		CellData rowData = handler!=null?handler.getRowAttributes(bean):null;
		CellData cellData = null;
		int dynCellType = -1;
		try {							
				
				rowSb.append("<Elt");					
				if (rowData!=null){					
					rowSb.append(" readOnly='").append(rowData.isReadOnly()).append("' ");
					}
				if ((rowIdProrp != null) && !((rowIdProrp.trim()).equals(""))) {
					tmp = pUtil.getProperty(bean,rowIdProrp);
					rowIdProrpVal =  tmp!=null?tmp.toString():null; 					
					if (rowIdProrpVal!=null)
						rowSb.append(" id='").append(rowIdProrpVal).append("' ");					
				}	
				rowSb.append(">"); 
				for (int i = 0; i < headList.getLength(); i++) {
					head = (Element) headList.item(i);
					colId = head.getAttribute("id"); 					
					cellData = handler!=null?handler.getCellAttributes(colId, bean):null; 
					cellIdProp = null; cellProrp=null;cellIdPropVal=null; cellProrpVal=null;
					colType = head.getAttribute("type");
					
					// a dynamic column takes its real type from the cell data
					if(colType.equals("DYN") && cellData != null ) {						
					    dynCellType = cellData.getDynamicHeadCellType();
						if( dynCellType != -1) {
							switch (dynCellType) {
								case HeadCell.NUMBER :
									colType = "N";
									break;
								case HeadCell.STRING :
									colType = "S";
									break;
								case HeadCell.DATE :
									colType = "D";
									break;
								case HeadCell.CHECKBOX :
									colType = "Chk";
									break;
								case HeadCell.DESC :
									colType = "description";
									break;
								case HeadCell.TIME :
									colType = "T";
									break;
								case HeadCell.DATE_TIME :
									colType = "DT";
									break;
								case HeadCell.DYN :
									colType = "DYN";
									break;
								case HeadCell.LOOKUP :
									colType = "lookup";
									break;
								case HeadCell.COMBO :
        							colType ="C";
									break;
								case HeadCell.SEPA:
									colType ="sepa";
									break;
								default:
									break;
								}
							}														
						}
					
					// the id from cellData takes precedence over the bean's idProperty value
					cellIdProp = head.getAttribute("idProperty");
					
					if ((cellIdProp != null) && !(cellIdProp.trim()).equals("")) {
						tmp = pUtil.getProperty(bean, cellIdProp); 	
						if (cellData!=null){
							if ( cellData.getId() ==null)								
									cellIdPropVal = tmp!=null?tmp.toString():null;
							else
								cellIdPropVal = cellData.getId();							
						}	
						else 
							cellIdPropVal = tmp!=null?tmp.toString():null;
					}
					
					cellProrp = head.getAttribute("property");
					
					if ((cellProrp != null) && !(cellProrp.trim()).equals("")) {
						tmp = pUtil.getProperty(bean, cellProrp);
						if (tmp == null) {
						    
							cellProrpVal = null;
						} else if (colType.equals("D")) {
						    
							if(tmp instanceof String)
								tmp = DateUtil.getFormatedDate((String)tmp);
							sdf.applyPattern("dd/MM/yyyy");
							cellProrpVal = sdf.format(tmp);
						} else if (colType.equals("DT")) {
							timeFormat = getTimeFormatFromGridHead(head);
							sdf.applyPattern("dd/MM/yyyy " + timeFormat);
							cellProrpVal = sdf.format(tmp);
						} else if (colType.equals("T")) {
							timeFormat = getTimeFormatFromGridHead(head);
							sdf.applyPattern(timeFormat);
							cellProrpVal = sdf.format(tmp);
						} else {
							cellProrpVal = tmp!=null?tmp.toString():null;
						}
					}
					
					
					if (cellData != null)
					  if (cellData.getValue()  !=null)
						cellProrpVal = cellData.getValue();
					
					rowSb.append("<").append(colId);
					if (cellIdPropVal != null && (cellData == null || cellData.getId() == null))
						rowSb.append(" id='").append(cellIdPropVal).append("' ");						
					
					if (cellData !=null){
						rowSb.append(" readOnly='").append(cellData.isReadOnly()).append("' ");
						rowSb.append(" required='").append(cellData.isRequired()).append("' ");	
						if (cellData.getNumberFormat()!=null)
							rowSb.append(" nbFormat='").append(cellData.getNumberFormat()).append("' ");
						if (cellData.getMaxLength() >-1)
							rowSb.append(" maxLength='").append(cellData.getMaxLength()).append("' ");
						if (cellData.getMaximumValue()!=null)
							rowSb.append(" maxValue='").append(cellData.getMaximumValue().doubleValue()).append("' ");
						if (cellData.getMinimumValue()!=null)
							rowSb.append(" minValue='").append(cellData.getMinimumValue().doubleValue()).append("' ");
						rowSb.append(cellData.getCellAttributes());
					}					
					rowSb.append(" cType='").append(colType).append("' ");
					rowSb.append("><![CDATA[");
					rowSb.append(cellProrpVal!=null?cellProrpVal.replaceAll(" ", "&#160;"):"");
					rowSb.append("]]></").append(colId).append(">");
				}
			} catch (Exception ex) {
				log.error(ex, "");
			}
			rowSb.append("</Elt>");
	}
    
    
    private static String getTimeFormatFromGridHead(Element head) {
        
        String useAmPm = head.getAttribute("useAmPm");
        boolean isAmPm = ((useAmPm != null) && (useAmPm.trim().equals("true"))) ? true : false;
        String showSec = head.getAttribute("showSec");
        String timeFormat = null;
        if (isAmPm) {
            timeFormat = "hh:mm";
        } else {
            timeFormat = "HH:mm";
        }
        if ((showSec != null) && (showSec.trim().equals("true"))) {
            timeFormat += ":ss";
        }
        if (isAmPm) {
            timeFormat += " aa";
        }
        return timeFormat;
    }
	
	
	
	/**
	 * Prints the site map tree to the passed ServletResponse
	 * @param elements represents site map nodes
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 */
	public static void printSiteMap(Collection elements,ServletRequest request,ServletResponse response){
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		String menuVar = request.getParameter("menuVar");
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");
		StringBuffer sb = new StringBuffer(512);
		Iterator it = elements.iterator();
		try{
		SiteMapData data ;
		String desc = "";
		while (it.hasNext()){		
			data = (SiteMapData)it.next();
			if (data==null)
				continue;
			desc = dict!=null?dict.translate(data.getDescription(), menuVar):data.getDescription();			
			sb.append("this.siteMapTree.add('").append(data.getId()).append("' ")
				.append(", '").append(data.getParentId()).append("' ")
				.append(", '").append(desc).append("' ");
			if(data.getWidth()!=null)
				sb.append(", '").append(data.getWidth()).append("' ");
			else
				sb.append(", null");
			if(data.getHeigth()!=null)
				sb.append(", '").append(data.getHeigth()).append("' ");
			else
				sb.append(", null");
			if(data.getColor()!=null)
				sb.append(", '").append(data.getColor()).append("' ");
			else
				sb.append(", null");
			if(data.getBgColor()!=null)
				sb.append(", '").append(data.getBgColor()).append("' ");
			else
				sb.append(", null");
			if(data.getJsEvent()!=null)
				sb.append(", 'javascript:" + data.getJsEvent() + ";event.cancelBubble=true; event.returnValue=false;' ");
			else
				sb.append(", null");
			if(data.getMeta()!=null)
				sb.append(", '").append(data.getMeta()).append("' ");
			else
				sb.append(", null");
			sb.append(");\n");
		}
		PrintWriter out = response.getWriter();
		out.print(sb);
		sb=null;
		out.flush();
		
		}catch (Exception e) {
			log.error(e,"Error in function printSiteMap, class: CBCHelper.");
		}	
	}	
	
	
	/**Prints the high chart to the passed ServletResponse
	 * @param series represents series of a chart
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 */
	
	public static void printHighChartXHTML(Collection series, Collection values, Collection plotBands, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLHighChartSupport.printHighChart(series, values, plotBands, request.getParameter("highChartId"), request.getParameter("highChartMenuVar"), dict, request);
		try {
			PrintWriter out = response.getWriter();
			out.print(result);
			out.flush();
		} catch (IOException e) {
			log.error(e,"Error in function printHighChartXHTML, class: CBCHelper.");
		}
	}
	public static void printHighChartXHTML(Collection series, Collection values, ServletRequest request, ServletResponse response) {
	    printHighChartXHTML(series, values, null, request, response);
	}
	public static void printThesaurusXHTML(Collection elements, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLThesaurusSupport.printThesaurus((List)elements, dict, request);
		try {
			PrintWriter out = response.getWriter();
			out.print(result);
			out.flush();
		} catch (IOException e) {
			log.error(e, "Error in function printHyperTreeXHTML, class: CBCHelper.");
		}
	}
	
	/**
	 * Prints the HMenu to the passed ServletResponse
	 * @param menuCol represents the menu entries
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 */	
	public static void printHMenuXHTML(Collection menuCol, String menuId, String divWidth, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLHMenuSupport.printTopHMenu(menuCol.iterator(), menuId, divWidth, dict, request);
		try {
		    
		    PrintWriter out = response.getWriter();
		    out.print(result);
		    out.flush();
		    
	    } catch (IOException e) {
	        log.error(e, "Error in function printHMenuXHTML, class: CBCHelper.");
	    }
	}
	
	public static void printTabMenuXHTML(Collection menuCol, String menuId, String divWidth, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");
		String result = HTMLTabMenuSupport.printTopTabMenu(menuCol.iterator(), menuId, divWidth, dict);
		try {
		    
		    PrintWriter out = response.getWriter();
		    out.print(result);
		    out.flush();
		    
		} catch (IOException e) {
			log.error(e, "Error in function printTabMenuXHTML, class: CBCHelper.");
		}
	}
	
	public static void printSubTabMenuXHTML(Collection menuCol, String menuId, String menuVar, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLTabMenuSupport.printSubTabMenuXHTML(menuCol.iterator(), menuId, menuVar, dict);
		try {
		    
		    PrintWriter out = response.getWriter();
		    out.print(result);
		    out.flush();
		    
		} catch (IOException e) {
			log.error(e, "Error in function printSubTabMenuXHTML, class: CBCHelper.");
		}
	}
	
	public static void printWebMenuXHTML(Collection menuCol, String menuId, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLWebMenuSupport.printTopWebMenu(menuCol.iterator(), menuId, dict);
		try {
			PrintWriter out = response.getWriter();
			out.print(result);
			out.flush();
		} catch (IOException e) {
			log.error(e, "Error in function printWebMenuXHTML, class: CBCHelper.");
		}
	}
	
	public static void printSubWebMenuXHTML(Collection menuCol, String liteMenuId, String parentMenuId, ServletRequest request, ServletResponse response) {
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLWebMenuSupport.printSubWebMenu(menuCol.iterator(), liteMenuId, parentMenuId, dict);
		try {
			PrintWriter out = response.getWriter();
			out.print(result);
			out.flush();
		} catch (IOException e) {
			log.error(e, "Error in function printWebMenuXHTML, class: CBCHelper.");
		}
	}
	
	
	/**
	 * Prints a pure HTML menu based on the "menuContext" request parameter to the passed ServletResponse
	 * @param menuCol the menu entries
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 */
	public static void printMenuXHTML(Collection menuCol,ServletRequest request,ServletResponse response){
		response.setContentType("text/xml;charset=UTF-8");
		HttpServletRequest req = (HttpServletRequest)request;
		DictionaryMgrBO dict = (DictionaryMgrBO)req.getSession().getAttribute("dictTNS");		
		String result = HTMLMenuSupport.generateMenuHTMLFromBeans(menuCol.iterator(),request.getParameter("menuContext"),dict);
		try {
			PrintWriter out = response.getWriter();
			out.print(result);
		} catch (IOException e) {
			log.error(e,"Error in function printMenuXHTML, class: CBCHelper.");
		}
		
	}
	
	/***
	 * Prints light data to the client in JSon Format
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param amdGridVOList beans contains data to represent
	 */
	public static void printLightXHTML(HttpServletRequest request, HttpServletResponse response, Collection amdGridVOList, Integer totalNumberOfPages, Integer currentPageNumber, Integer totalNumberOfRecords) {
			LightGridRenderer gridRenderer = new LightGridRenderer();
			gridRenderer.generateJSONObj(request, response, amdGridVOList.iterator(), totalNumberOfPages, currentPageNumber, totalNumberOfRecords);
		}
		
	/**
	 * Prints grid data to the client
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstBodyData beans contains data to represent
	 */	
	public static void printGridXHTML(ServletRequest request,ServletResponse response,Collection lstBodyData,Collection lstFooterData ,int nbRecs){		
	    String isRotated = request.getParameter("isRotated");
	    if(isRotated != null && "true".equals(isRotated)) {
	        printGridXHTMLRotated(request, response, lstBodyData, lstFooterData, nbRecs, null);
	    } else {
	        GridRenderer gridRenderer = new GridRenderer();
	        gridRenderer.renderTable(request, response, lstBodyData, lstFooterData, nbRecs,null);
	        gridRenderer =null;
	    }
	}
	
	/**
	 * Prints grid data to the client
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstBodyData beans contains data to represent
	 */	
	public static void printGridXHTMLRotated(ServletRequest request,ServletResponse response,Collection lstBodyData,Collection lstFooterData ,int nbRecs, CBCGridHandler beanHandler){		
		RotateGridRenderer gridRenderer = new RotateGridRenderer();
		gridRenderer.renderTable(request, response, lstBodyData, lstFooterData, nbRecs,beanHandler);
		gridRenderer =null;
	}
	
	/**
	 * Prints grid data to the client
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstBodyData beans contains data to represent
	 * @param beanHandler CellData provider - from implemented my client
	 */	
	public static void printGridXHTML(ServletRequest request,ServletResponse response,Collection lstBodyData,Collection lstFooterData ,int nbRecs,CBCGridHandler beanHandler){		
	    String isRotated = request.getParameter("isRotated");
	    if(isRotated != null && "true".equals(isRotated)) {
	    	printGridXHTMLRotated(request, response, lstBodyData, lstFooterData, nbRecs, beanHandler);
	    } else {	    
			GridRenderer gridRenderer = new GridRenderer();
			gridRenderer.renderTable(request, response, lstBodyData, lstFooterData, nbRecs,beanHandler);
			gridRenderer =null;
	    }
	}
	
	/**
	 * Prints Navigator data to the passed ServletResponse
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstBodyData beans contains data to represent
	 * @param nbRecs the number of pages
	 */	
	public static void printNavigatorXML(ServletRequest request,ServletResponse response,Collection lstBodyData,int nbRecs){	
		
		response.setContentType("text/xml;charset=UTF-8");		
		HTMLGridSupport htmlGridSupport = new HTMLGridSupport();		
		StringBuffer sb = new StringBuffer(1024);
		
		sb.append("<LstRoot>");	
			sb.append("<LstNbPages>");
			sb.append(new StringBuilder("<EltNbPages>")   .append(nbRecs)
				.append("</EltNbPages>").toString());
			sb.append("</LstNbPages>");
			
			      
			String ctx = request.getParameter("context");
			if (ctx==null) {
				log.error("Error printNavigatorXML no \"context\" parameter in ServletRequest");
				return;
			}
			sb.append(htmlGridSupport.generateNavigatorXmlFromBeans(lstBodyData.iterator(),ctx));
			sb.append("</LstRoot>");
			if(log.isLoggable(6))
				log.trace(sb.toString());
			
		try{
			PrintWriter out = response.getWriter();
			out.print(sb.toString());
		}
		catch(Exception ex){
			log.error(ex, "");
		}
	}
	
	
	/**
	 * Prints Olap data to the passed ServletResponse
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstOlapData beans contains data to represent
	 * @param beanHandler CBCGridHandler implementation 
	 */
	public static void printOlapXHTML(ServletRequest request,ServletResponse response,Collection lstOlapData,CBCGridHandler beanHandler){			
		GridRenderer gridRenderer = new GridRenderer();			
		gridRenderer.renderOlap(request, response, lstOlapData,beanHandler);
		gridRenderer = null;
	}
	
	
	/**
	 * Prints a CBC Tree Control to the passed ServletResponse
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstNodeData List of tree beans (represent a flat structure of a tree)
	 * @param beanHandler implementation of CBCTreeHandler
	 */
	public static void printTreeXHTML(ServletRequest request, ServletResponse response, Collection lstNodeData,CBCTreeHandler beanHandler) {
		response.setContentType("text/xml; charset=utf-8");		
		try {
			String xhtml = HTMLTreeSupport.generateTreeHTMLFromBeans(lstNodeData.iterator(),request.getParameter("treeContext"),beanHandler,request);
			if(log.isLoggable(5))
			    log.trace(xhtml);
			PrintWriter out = response.getWriter();
			out.print(xhtml);
			out.flush();
		}catch (Exception e) {
			log.error(e, "Error in function:printGridData class:CBCHelper");
		}		
	}
	
	// doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Logs into the user log details table that the current user has viewed a form
	 * @param request the HttpServletRequest
	 * @param menuVar the menu variable of the viewed screen
	 * @param objectType the viewed object type, "other" for the screen itself
	 * @param formDesc optional description of the viewed form
	 */
	public static void logGridFormView(HttpServletRequest request, String menuVar, String objectType, String formDesc) {
		
		BASE64Encoder enc = new BASE64Encoder();
		
		UserContextVO userContextVO = UserContextVO.getUserContext(request);
		
		DbCaller db = new DbCaller("SoftUsm");
		ResultSet rs = null;
		String userName = "", query = "", userSessionId = "", description = "", breadCrumbs = "";
		int langId = 0;
		
		try {			
			userName = request.getRemoteUser();			
			
			if(userName == null || userName.equals(""))
				userName = (String)request.getSession().getAttribute("RemoteUser");
			
			userSessionId = userContextVO.getUserSessionId();
			langId = userContextVO.getUserLang();
			
			query = new StringBuilder("select usmdba.getmenupath((select m.menu_code from usm_menu m where m.menu_variable = '").append(escapeSqlLiteral(menuVar))
				.append("') , ").append(langId)
				.append(") breadCrumbs from dual").toString();
			
			rs = db.executeQuery(query);
			
			if(rs.next()) {
				breadCrumbs = rs.getString("breadCrumbs");
				breadCrumbs = breadCrumbs.substring(breadCrumbs.lastIndexOf("/")+1, breadCrumbs.length());
			}
			
			if("other".equals(objectType)) {
				if("".equals(formDesc))
					description = enc.encodeBuffer(new StringBuilder("User ").append(userName)
							.append(" has visited the ").append(breadCrumbs)
							.append(" screen ").toString().getBytes());
				else
					description = enc.encodeBuffer(new StringBuilder("User ").append(userName)
							.append(" has visited the ").append(breadCrumbs)
							.append(" - ").append(formDesc)
							.append(" screen ").toString().getBytes());
			} else {
				if("".equals(formDesc))
					description = enc.encodeBuffer(new StringBuilder("User ").append(userName)
							.append(" has visited the ").append(objectType)
							.append(" of the ").append(breadCrumbs)
							.append(" screen ").toString().getBytes());
				else
					description = enc.encodeBuffer(new StringBuilder("User ").append(userName)
						.append(" has visited the ").append(objectType)
						.append(" of the ").append(breadCrumbs)
						.append(" - ").append(formDesc)
						.append(" screen ").toString().getBytes());
			}
			
			query = new StringBuilder("INSERT INTO usmdba.usm_user_log_details (log_d_id, log_id, operation_type,")
				.append(" operation_process, operation_date, operation_hint )")
				.append(" SELECT GETSEQUENCENEXTVAL('usm_seq_user_log_d_id'), ll.log_id, 4,")
				.append(" (select m.menu_code from usmdba.usm_menu m where m.menu_variable = '").append(escapeSqlLiteral(menuVar)).append("'),")
				.append(" getSysdate(), '").append(description).append("'")
				.append(" FROM usmdba.usm_user_log ll")
				.append(" WHERE ll.server_session_id = '").append(escapeSqlLiteral(userSessionId)).append("'")
				.toString();

			db.executeUpdate(query);
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			db.freeResources();
		}
	}
	
	/**
	 * Logs into the user log details table that the current user made a CSV export,
	 * when CSV export logging is enabled
	 * @param request the HttpServletRequest
	 */
	private static void logCSVExport(HttpServletRequest request) {
		BASE64Encoder enc = new BASE64Encoder();
		
		DbCaller db = new DbCaller("SoftUsm");
		
		int logCSVExport = 0;
		
		try {
			String username = request.getRemoteUser();
			
			if(username == null || username.equals(""))
				username = (String)request.getSession().getAttribute("RemoteUser");
			
			ResultSet rs = null;
			String query = "SELECT count(1) logCSVExport FROM usmdba.usm_menu d where d.menu_variable='logCSVExport' and d.menu_managed='1' ";
			
			rs = db.executeQuery(query);
			
			if(rs.next())
				logCSVExport = rs.getInt(1);
			
			if(logCSVExport==1){
				String menuVariable = request.getParameter("menuVariable");
				
				UserContextVO userContextVO = UserContextVO.getUserContext(request);
				String userSessionId = userContextVO.getUserSessionId();
				String description = enc.encodeBuffer(new StringBuilder("User ").append(username)
						.append(" had made an export CSV Request on the Grid ").append(request.getParameter("gridName"))
						.toString().getBytes());
				
				query = new StringBuilder("INSERT INTO usmdba.usm_user_log_details (log_d_id, log_id, operation_type,")
					.append(" operation_process, operation_date, operation_hint )")
					.append(" SELECT GETSEQUENCENEXTVAL('usm_seq_user_log_d_id'), ll.log_id, 10,")
					.append(" (select m.menu_code from usmdba.usm_menu m where m.menu_variable = '").append(escapeSqlLiteral(menuVariable)).append("'),")
					.append(" getSysdate(), '").append(description).append("'")
					.append("  FROM usmdba.usm_user_log ll")
					.append("  WHERE ll.server_session_id = '").append(escapeSqlLiteral(userSessionId)).append("'")
					.toString();
				
				db.executeUpdate(query);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			db.freeResources();
		}
	}
	
	
	
	/**
	 * Export grid data to the passed ServletResponse as a CSV format
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstBodyData beans contains data to represent
	 * @param beanHandler CellData provider - from implemented my client
	 */
	public static void printGridCSV(ServletRequest request,ServletResponse response,Collection lstBodyData,Collection lstFooterData, CBCGridHandler beanHandler) {
		
		GridCsvExport gridCsvExport = new GridCsvExport();			
		gridCsvExport.exportCsv(request, response, lstBodyData, lstFooterData, beanHandler);
		gridCsvExport = null;
		
		// to log for the grid
		logCSVExport((HttpServletRequest) request); 
	}
	
	public static void printGridCSV(ServletRequest request,ServletResponse response, final Object userAction, final Object userSC, final int totRec, final int nbRec, final CBCGridHandler beanHandler) {
		
		GridCsvExport gridCsvExport = new GridCsvExport();			
		gridCsvExport.exportCsv(request, response, userAction, userSC, totRec, nbRec, beanHandler);
		gridCsvExport = null;
		
		// to log the event of CSV export
		logCSVExport((HttpServletRequest) request); 
	}
	
	/**
	 * Export grid data to the passed ServletResponse as a CSV format
	 * 
	 * @param request the ServletRequest
	 * @param response the ServletResponse
	 * @param lstBodyData beans contains data to represent
	 */	
	public static void printGridCSV(ServletRequest request,ServletResponse response,Collection lstBodyData,Collection lstFooterData) {
		CBCHelper.printGridCSV(request, response, lstBodyData, lstFooterData, null);
	}
	
	public static GridUpdates parseGridUpdate(String xml, Class voClass) {
		return parseGridUpdate(xml, voClass, null, null, null );
	}
	
	public static GridUpdates parseGridUpdate(String xml, HashMap classMap ) {
		return parseGridUpdate(xml, null, classMap, null, null );
	}
	
	public static GridUpdates parseGridUpdate(String xml, HashMap classMap, SqlMapClient sqlMap, String resultMapId ) {
		return parseGridUpdate(xml, null, classMap, sqlMap, resultMapId );
	}
	
	private static GridUpdates parseGridUpdate(String xml, Class voClass, HashMap classMap, SqlMapClient sqlMap, String resultMapId ) {
		    
		return GridUpdatesParser.parseGridUpdates(xml, voClass, classMap, sqlMap, resultMapId);
	}
	
	public static Object getObjectFromString(String src, Class type) throws Exception {
		
		src = src.trim();
		
		if(src.length() == 0) {
			return null;
		}
		
		Object result = null;
		
		try {
			
			if(type.isInstance(String.class)) {
				result = src;
			} else if(type.isAssignableFrom(Date.class)) {
				result = DateUtil.getFormatedDate(src);
			} else {
				if(type.equals(Boolean.class) && src.matches("\\d")) {
					src = src.equals("1") ? "true" : "false";
				}
				
				Constructor constructor = type.getConstructor(new Class[]{src.getClass()});
				result = constructor.newInstance(new Object[]{src});
			}
			
			return result;
		} catch(Exception ex) {
			log.error(ex, "");
		}
		
		return null;
	}
	
	public static void printTreeSearchXml(ServletRequest request, ServletResponse response, Collection vo) {
		response.setContentType("text/xml; charset=utf-8");
		String searchXml = TreeSupport.getSearchResultsFromBeans(vo);
		try {
			PrintWriter out = response.getWriter();
			if(log.isLoggable(5))
			    log.trace(searchXml);
			out.print(searchXml);
			out.flush();
		} catch(Exception ex) {
			log.error(ex, "");
		}
	}
	
	public static void printXMLToResponse(ServletResponse response, String xml) {	
		response.setContentType("text/xml;charset=UTF-8");
		try {
			PrintWriter out = response.getWriter();
			out.print(xml);
			out.flush();
		}catch (Exception e) {
			log.error(e, "");
		}
	}

/**
 * If a map is given, will reset the map variable from ibatis.xml -> example: 
 * map from the bean poperty: CLIENT_NUMBER -> ibatis sqlmap column: CLIENT_NB
 * @param gParams
 * @param ibatisMap
 */
	public static void fixGridMaps(GridParamsSC gParams, HashMap ibatisMap) {
		
		if(log.isLoggable(5))
			log.entering(new Object[] {"gParams.getSortOrder()=" + gParams.getSortOrder(), "gParams.getWhereQuery()=" + gParams.getWhereQuery(), ibatisMap});
		
		String search = StringUtil.nullToEmpty(gParams.getWhereQuery());
		String sort = StringUtil.nullToEmpty(gParams.getSortOrder());	
		
		search = propertyToDbName(search, ibatisMap);
		sort = propertyToDbName(sort, ibatisMap);
		
		if(log.isLoggable(5))
			log.trace(new StringBuilder("search:").append(search).append("\n")
					.append("sort:").append(sort)
					.toString());
		
		if(gParams.getSortOrder() != null) 
			gParams.setSortOrder(new StringBuilder(" ").append(sort).append(" ").toString());
		
		if(gParams.getWhereQuery() != null)
			gParams.setWhereQuery(new StringBuilder(" ").append(search).append(" ").toString());
		
		if(log.isLoggable(5))
			log.exiting(new StringBuilder("gParams.getSortOrder()=").append(gParams.getSortOrder())
					.append(", gParams.getWhereQuery()=").append(gParams.getWhereQuery()).toString());
	}
	
	/**
	 * Replaces the bean property names in the where and sort clauses with the column names
	 * of the given MyBatis result map -> example: 
	 * map from the bean poperty: CLIENT_NUMBER -> column: CLIENT_NB
	 * @param gParams
	 * @param sqlSessionTemplate
	 * @param resultMapId
	 */
	public static void fixGridMaps(GridParamsSCImpl gParams, SqlSessionTemplate sqlSessionTemplate, String resultMapId) {
		String whereQuery = gParams.getWhereQuery();
		String sortOrder = gParams.getSortOrder();
		
		if(whereQuery == null && sortOrder == null) 
			return;
		
		HashMap myBatisMap = new HashMap();
		
		List resultMappings = sqlSessionTemplate.getSqlSessionFactory().getConfiguration().getResultMap(resultMapId).getResultMappings();
		
		if(resultMappings != null && !resultMappings.isEmpty()) {
			ResultMapping result = null;
			for(int i=0; i < resultMappings.size(); i ++) {
				result = (ResultMapping)resultMappings.get(i);
				myBatisMap.put(result.getProperty(), result.getColumn());
			}
		}
		
		if(whereQuery != null)
			gParams.setWhereQuery(propertyToDbName(whereQuery, myBatisMap));
		
		if(sortOrder != null)
			gParams.setSortOrder(propertyToDbName(sortOrder, myBatisMap));
	}
	
	public static void fixGridMaps(GridParamsSC gParams, IbatisSqlMapClient sqlMap, String resultMapId ) {
		
		if(log.isLoggable(5))
			log.entering(new Object[] { new StringBuilder("Sort order:").append(gParams.getSortOrder()).toString(), new StringBuilder("Where Query:").append(gParams.getWhereQuery()).toString(), sqlMap, resultMapId});	
		
		String search = gParams.getWhereQuery();
		String sort = gParams.getSortOrder();
		
		ExtendedSqlMapClient extendedSqlMapClient = (ExtendedSqlMapClient) sqlMap.getSqlMapClient();
		
		SqlMapExecutorDelegate sqlDelegate = extendedSqlMapClient.getDelegate();
		
		ResultMap resultMap =  sqlDelegate.getResultMap(resultMapId); 
		BasicResultMapping[] resultMapping = (BasicResultMapping[]) resultMap.getResultMappings();
		
		String colName = null , propertyName = null;
		
		HashMap ibatisMap = new HashMap();
		
		for (int i=0;i<resultMapping.length;i++){
			colName = resultMapping[i].getColumnName();
			propertyName = resultMapping[i].getPropertyName();		
			if(log.isLoggable(6))				
				log.trace(new StringBuilder("column:").append(colName).append(" property:").append(propertyName).toString());
			if(colName != null && propertyName != null)
				ibatisMap.put(propertyName, colName);
		}
		
		search = propertyToDbName(search, ibatisMap);
		sort = propertyToDbName(sort, ibatisMap);
		
		if(log.isLoggable(6))
			log.trace(new StringBuilder("search:").append(search).append("\n")
					.append("sort:").append(sort)
					.toString());
		
		if(sort != null) 
			gParams.setSortOrder(new StringBuilder(" ").append(sort).append(" ").toString());
		if(search != null)
			gParams.setWhereQuery(new StringBuilder(" ").append(search).append(" ").toString());
		
		if(log.isLoggable(5))
			log.exiting(new StringBuilder("Sort order:").append(gParams.getSortOrder()).append(" Where Query:").append(gParams.getWhereQuery()).toString() );
	}
	
	private static String propertyToDbName(String qs, HashMap ibatisMap) {
		
		if(qs == null) return qs;
		
		String[] split = qs.split(" ");
		
		String slice = null ,fromMap = null;
		
		StringBuffer sb = new StringBuffer(512);
		
		for (int i=0;i<split.length;i++){
			slice = split[i].replaceAll(" ", "");
			fromMap = (String)ibatisMap.get(slice);
			sb.append(" ");
			if(fromMap != null)
				sb.append(fromMap);
			else 
				sb.append(slice);
		}
		
		return sb.toString();
	}
	
	public static String translateKey(String key, String menuVar ,HttpServletRequest request) {
		DictionaryMgrBO dictTNS = (DictionaryMgrBO)request.getSession().getAttribute("dictTNS");
		String returnedKey = null;
		if(dictTNS != null) {
			try {
				returnedKey = dictTNS.translate(key, menuVar);
			} catch(Exception ex) {
				log.error(ex, "");
				returnedKey = key;
			}
		} else {
			returnedKey = key;
		}
		return returnedKey;
	}
	
	public static void setSecurity(String idTag , HashMap lstSec , ServletRequest req){
		req.setAttribute(new StringBuilder(String.valueOf(idTag)).append("_sec").toString(), lstSec);
	}
	
	
	public static void setCMSAugType(boolean isCMSAugType, HttpServletRequest req){
		req.setAttribute("CMSAugType", isCMSAugType?"true":"false");
	}
	
	
	public static HashMap getSecurity(String idTag , ServletRequest req){
		return (HashMap) req.getAttribute(new StringBuilder(String.valueOf(idTag)).append("_sec").toString());
	}
	
	public static void setPreferences(String objName, String XML, ServletRequest req){
		req.setAttribute(new StringBuilder(String.valueOf(objName)).append("_prf").toString(), XML);
	}
	
	public static String getPreferences(String objName, ServletRequest req){
		return (String) req.getAttribute(new StringBuilder(String.valueOf(objName)).append("_prf").toString());
	}
	
	public static void setActionsChaining(Collection actions, ServletRequest req){
		String nextActions = "";
		ArrayList list =(ArrayList) actions;
		for(int i=0;i<actions.size(); i++)
			nextActions += (String) list.get(i)+";" ;
		req.setAttribute("nextActionChaining", nextActions);
	}
	
	
	public static String getActionsChaining(ServletRequest req){
		return (String)req.getAttribute("nextActionChaining");
	}
	
	public static String getVOProperties(Object vo){
		StringBuffer voString = new StringBuffer(1024);
		if (vo != null) {
			Object value = null;
			Class type = null;
			String name = null;
			PropertyDescriptor[] descriptor = PropertyUtils.getPropertyDescriptors(vo);
			voString.append("\n").append(vo.getClass().getName()).append(" class property descriptor");
			for (int i = 0; i < descriptor.length; i++) {
				try {
					type = descriptor[i].getPropertyType();
					name = descriptor[i].getName();
					value = PropertyUtils.getProperty(vo, name);
					if (value != null)
						voString.append("\n\t\t\tNAME:").append(name).append(" - VALUE:").append(value).append(" - TYPE:").append(type);
				} catch (Exception ex) {
					log.error(ex, "");
				}
			}
		}
		return voString.toString();
	}
	
	public static void printDropDownList(ServletRequest request,ServletResponse response,Collection lst, String idProperty, String property,boolean isOneShot,String filter,int nbRecToSkip) throws Exception{
		DropDownListParser.printDropDownList(request, response, lst, idProperty, property, isOneShot, filter, nbRecToSkip,null);
	}
	
	public static void printDropDownList(ServletRequest request,ServletResponse response,Collection lst, String idProperty, String property,boolean isOneShot,String filter,int nbRecToSkip,String columns) throws Exception{
		DropDownListParser.printDropDownList(request, response, lst, idProperty, property, isOneShot, filter, nbRecToSkip,columns);
	}
	public static void printDropDownList(ServletRequest request,ServletResponse response,Collection lst, String property,boolean isOneShot,String filter,int nbRecToSkip) throws Exception{
		DropDownListParser.printDropDownList(request, response, lst, null, property, isOneShot, filter, nbRecToSkip,null);
	}
	public static void printDropDownList(ServletRequest request,ServletResponse response,Collection lst, String property,boolean isOneShot,String filter,int nbRecToSkip,String columns) throws Exception{
		DropDownListParser.printDropDownList(request, response, lst, null, property, isOneShot, filter, nbRecToSkip,columns);
	}
	
	
	/*----------------------Chart Creation-------------------------*/		
		
	public static void printGridChart(ServletRequest request,ServletResponse response,Collection lstBodyData) {
		
		GridChartExport gridCsvChart = new GridChartExport();			
		gridCsvChart.exportChart(request, response, lstBodyData);
		gridCsvChart = null;
		
	}
	
	public static String getHighChartHTML(HashMap chartAtt, String horizontal, String[] vertical, List lstBodyData) {
		
		GridChartExport chartExport = new GridChartExport();			
		return chartExport.getHTMLChart(chartAtt, horizontal, vertical, lstBodyData);
		
	}
	
	public static String getChartLibs(){
		GridChartExport chartExport = new GridChartExport();			
		return chartExport.getChartLibs();		
	}
	
	public static String getChartLibs(ServletRequest request){
		GridChartExport chartExport = new GridChartExport();			
		return chartExport.getChartLibs(request);		
	}
	
}
