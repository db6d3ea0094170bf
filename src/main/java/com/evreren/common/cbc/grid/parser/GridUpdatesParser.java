package com.evreren.common.cbc.grid.parser;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.engine.mapping.result.BasicResultMapping;
import com.ibatis.sqlmap.engine.mapping.result.ResultMap;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.vo.GridUpdates;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;

import evreren.util.DateUtil;
import evreren.util.NumberUtil;
import evreren.util.logging.Log;

public class GridUpdatesParser 
{
	//The logger for this class
	protected final static Log log = Log.getInstance();
	private static NestedPropertyUtils nestedBeanUtil = new NestedPropertyUtils();
	
	public static GridUpdates parseGridUpdates(String xmlUpdates, Class voClass, HashMap classMap, SqlMapClient sqlMap, String resultMapId)
	{
		return parseGridUpdates(xmlUpdates, null, voClass, classMap, sqlMap, resultMapId);
	}
	
	
	private static GridUpdates parseGridUpdates(String xmlUpdates, Xpp3Dom dom, Class voClass, HashMap classMap, SqlMapClient sqlMap, String resultMapId){
		GridUpdates gu = new GridUpdates();
		if((xmlUpdates==null || xmlUpdates.trim().equals("")) && dom == null)
			return gu;

		BasicResultMapping[] resultMapping = null;
		SqlMapExecutorDelegate sqlDelegate = null;
		PropertyUtilsInterface pUtil = new NestedPropertyUtils();
		try {
			if(log.isLoggable(5)) 
				log.entering(new Object[]{xmlUpdates,voClass,classMap});
			Xpp3Dom xmlUpdateEl = null;
			if(dom!=null)
				xmlUpdateEl = dom;
			else
				xmlUpdateEl = Xpp3DomBuilder.build(new StringReader(xmlUpdates));
			
			if(classMap!=null)
			{
				String gridId = xmlUpdateEl.getAttribute("gridId");
				gridId = gridId.equals("")?null:gridId;
				voClass = (Class) classMap.get(gridId);
				if(log.isLoggable(2)) log.info("Grid ["+gridId+"] using class ["+voClass+"]");
			}
						
			//Fill in the resultMapping structure with the property values
			//These values are taken from the sql_map (xml) specified by means
			//of the sqlMap and resultMapId parameters			
			if(sqlMap!=null && resultMapId!=null)
			{
				ExtendedSqlMapClient extendedSqlMapClient = (ExtendedSqlMapClient) sqlMap;
				sqlDelegate = extendedSqlMapClient.getDelegate();
				ResultMap rm = sqlDelegate.getResultMap(resultMapId);
				if(rm!=null)
					resultMapping = (BasicResultMapping[]) rm.getResultMappings();
				else
					log.error("invalid result map ["+resultMapId+"]. null value for ResultMap");
			}
			
			//returns a list of all "update" elements. Each element may have the attribute
			//"type" = add|modify|delete. This attribute identifies the type of update
			Xpp3Dom [] updates = xmlUpdateEl.getChildren("update");				
			for(int i=0; i<updates.length; i++) {
				Object voBean = voClass.newInstance();

				//one "row" of results in the grid
				Xpp3Dom updatesElt = updates[i];

				//if this "row" has an ID property, add it to the row (bean)
				String rowEltID = updatesElt.getAttribute("id");
				String type = updatesElt.getAttribute("type")==null?"":updatesElt.getAttribute("type").toLowerCase();
				String idPropertyAtt = updatesElt.getAttribute("idProperty");
				if( rowEltID!=null && idPropertyAtt!=null )
				{	
					setProperty(sqlDelegate, resultMapping, voBean, idPropertyAtt, rowEltID);
				}
				
				/////
				//user defined properties for row
				setUserDefPropInBean(voBean, pUtil, updatesElt);				
				/////
				
				//returns a list of all "value" elements in this "row" of the Grid update
				Xpp3Dom [] values = updatesElt.getChildren();

				for(int v=0; v<values.length; v++){
					Xpp3Dom valueElt = values[v];
					// if this "cell" has an ID property, add it to the row
					idPropertyAtt = valueElt.getAttribute("idProperty");
					String eltID = valueElt.getAttribute("id");					
					if( idPropertyAtt!=null && eltID!=null )
					{	
						setProperty(sqlDelegate, resultMapping, voBean, idPropertyAtt, eltID);
					}
					
					//one "value" element (cell). This must have one "property" (attribute) (property referred to the voClass passed)
					//and a body, where this value is
					String propertyAtt = valueElt.getAttribute("property");
					String eltmntVal = valueElt.getValue();
					int childCount = valueElt.getChildCount();
					
					if( ((propertyAtt!=null) && (eltmntVal!=null)) || (childCount>0) ){
						if(childCount>0){
							//there's nested xml
							Class propType = pUtil.getPropertyType(voBean,propertyAtt);
							if(log.isLoggable(2)) log.info("Getting the nested Xml update value");
							if(!propType.isAssignableFrom(GridUpdates.class))
							{
								log.error("ERROR in nested grid updates: Found "+propType.getName()+" expected com.evreren.common.vo.GridUpdates in " + voBean.getClass().getName());
							}
							else
							{
								GridUpdates nestedUpdates = parseGridUpdates(null, valueElt.getChild(0), voClass, classMap, sqlMap, resultMapId);
								setProperty(sqlDelegate, resultMapping, voBean, propertyAtt, nestedUpdates);
							}
						}
						else{
							//no nested xml
							if(log.isLoggable(2)) log.info("cell property:"+propertyAtt+" value:"+eltmntVal);
							setProperty(sqlDelegate, resultMapping, voBean, propertyAtt, eltmntVal);
						}
					}
					

					/////
					//user defined properties for cell			
					setUserDefPropInBean(voBean, pUtil, valueElt);				
					/////
				}
				
				if(type.equals("add"))
					gu.getLstAdd().add(voBean);				
				else if(type.equals("modify"))
					gu.getLstModify().add(voBean);					
				else if(type.equals("delete"))
					gu.getLstDelete().add(voBean);				
			}

		} catch (Exception ex) {
			log.error(ex, "");
			throw new IllegalArgumentException("Grid updates could not be parsed", ex);
		} finally		{
			log.exiting(gu);
		}

		return gu;		
	}

	private static void setProperty(SqlMapExecutorDelegate sqlDelegate, BasicResultMapping[] resultMapping, Object dest, String property, Object value){
		try {
			
			////////////////////
			if(property.indexOf('.')==-1){
				//it's not a nested property
				setComplexProperty(sqlDelegate,resultMapping, dest, property, value);
				return;
			}
			
			//else, it's a nested property path
			StringTokenizer st = new StringTokenizer(property,".");
			Object parent=dest;
			while(st.hasMoreTokens()){
				String propertyName=st.nextToken();
				if(!st.hasMoreTokens()){
					setComplexProperty(sqlDelegate, resultMapping, parent,propertyName, value);	
				}
				else{
					int bracketVal=propertyName.indexOf("[");
					String FilterPropertyName=(bracketVal>-1)?propertyName.substring(0,bracketVal):propertyName;
					Object valueAux;
					if(bracketVal>-1){
						Object o=PropertyUtils.getProperty(parent,FilterPropertyName);
						int indexVal=Integer.parseInt(propertyName.substring(bracketVal+1,propertyName.length()-1));
						List list;
						if(o==null) list = new ArrayList();
						else list = (List) o;
						o=null;
						
						//If the list is not long enough and we try to add the value in an index
						//larger than the size, an IndexOutOfBoundsException is thrown
						try {
							o=list.get(indexVal);
						} catch (IndexOutOfBoundsException e) {
							o = null;
						}						

						if(o==null){
							Class complexType = getPropertyType(sqlDelegate, resultMapping, FilterPropertyName, parent);													
							valueAux=complexType.newInstance();
							if(log.isLoggable(2)) log.info("New instance of "+valueAux+" created in "+FilterPropertyName+" List");
						}
						else {
							valueAux=o;
							if(log.isLoggable(2)) log.info("Loaded instance of "+valueAux+" from "+FilterPropertyName+" List");
						}
						addToList(indexVal, list, valueAux);
						PropertyUtils.setProperty(parent, FilterPropertyName, list);
					}
					else{
						valueAux=PropertyUtils.getProperty(parent,FilterPropertyName);
						if(valueAux==null){
							Class type=PropertyUtils.getPropertyType(parent,propertyName);
							valueAux=type.newInstance();
							PropertyUtils.setProperty(parent,FilterPropertyName,valueAux);
						}
					}
					parent=valueAux;
				}
			}			
		} catch (Exception e) {
			log.error(e, "");
		}
	}

	private static void setComplexProperty(SqlMapExecutorDelegate sqlDelegate, BasicResultMapping[] resultMapping, Object dest, String property, Object value) 
	{
		try {			
			int bracketVal=property.indexOf("[");
			String FilterPropertyName=(bracketVal>-1)?property.substring(0,bracketVal):property;
			if(bracketVal>-1){
				Object o=PropertyUtils.getProperty(dest,FilterPropertyName);
				int indexVal=Integer.parseInt(property.substring(bracketVal+1,property.length()-1));
				List list=(o==null)?new ArrayList():(List)o;

				Class complexType = getPropertyType(sqlDelegate, resultMapping, FilterPropertyName, dest);
				
				Object transformedProp=
					(value instanceof String)?getObjectFromString((String)value, complexType):value;							
				addToList(indexVal, list, transformedProp);				
				PropertyUtils.setProperty(dest, FilterPropertyName, list);
			}
			else{
				Class propType=PropertyUtils.getPropertyType(dest,FilterPropertyName);							
				Object transformedProp=(value instanceof String)?getObjectFromString((String)value,propType):value;				
				PropertyUtils.setProperty(dest, FilterPropertyName,transformedProp);
			}
		} catch (Exception e) {
			log.error(e, "");
		}
	}


	private static Class getPropertyType(SqlMapExecutorDelegate sqlDelegate,	BasicResultMapping[] resultMapping, String propName, Object dest) 
	{
		//The getPropertyType method tries to get the class using the data in the sqlDelegate provided by parameter
		//If this is not provided, it tries to get it directy
		if(sqlDelegate==null || resultMapping==null)
		{
			try {
				//the type of the list's elements, as its getter declares it (List<Type>)
				return (Class) ((ParameterizedType) PropertyUtils.getPropertyDescriptor(dest,propName).getReadMethod().getGenericReturnType()).getActualTypeArguments()[0];
			} catch (Exception e) {
				return null;
			}
		}
		
		String propNameFromMap = null;
		BasicResultMapping chosenMap = null;
		String nestedStmt = null;
		MappedStatement nestedStmtObj = null;
		Class nestedClass = null;

		//Try to get the specific class related to the parameter passed in propName
		for (int i = 0; i < resultMapping.length; i++)
		{
			chosenMap = resultMapping[i] ;
			propNameFromMap = chosenMap.getPropertyName();
			if(propNameFromMap.equals(propName))
			{
				//the class is taken from the result map of the nested statement
				nestedStmt =  chosenMap.getStatementName();
				if(nestedStmt!=null)
				{
					nestedStmtObj = sqlDelegate.getMappedStatement(nestedStmt);
					if(nestedStmtObj!=null)
						nestedClass = nestedStmtObj.getResultMap().getResultClass();
				}
				break;
			}
		}
		//not mapped to a nested statement: the type the getter declares
		return nestedClass!=null?nestedClass:getPropertyType(null, null, propName, dest);
	}
	
	
	/**
	 * If the number of the index is larger than the size, fill the list with 
	 * "null" elements until you can add the object in the requested index
	 * @param index
	 * @param list
	 * @param object
	 */
	private static void addToList(int index, List list, Object object)
	{
    	while(list.size() <= index)
    		list.add(null);
    	list.set(index, object);		
	}

	
	private static void setUserDefPropInBean(Object voBean, PropertyUtilsInterface pUtil, Xpp3Dom headDom)
	{
		String[] attList = headDom.getAttributeNames();
		String propertyName = null;
		Class propType = null;
		Object transformedProp = null;
		int indexOfProrp = -1;
		String devPropsName = headDom.getAttribute("devpropsname");
		String propertyValue;
		for(int att = 0; att< attList.length; att++)
		{
			propertyName = attList[att];
			indexOfProrp = propertyName.toUpperCase().indexOf("_PROP");
			propertyValue = headDom.getAttribute(propertyName);
			if(propertyValue==null || "null".equals(propertyValue)){
				propertyValue = headDom.getAttribute(propertyName.toLowerCase());
			}
			if(indexOfProrp > -1)
			{
				//This is a user defined property
				//Check if this property is mapped to a devprop
				//If so, get the real property name to get it
				propertyName = propertyName.substring(0,  indexOfProrp);
				int indx;
				if (devPropsName!=null && (indx = devPropsName.toUpperCase().indexOf(","+propertyName.toUpperCase()+","))>-1){
					propertyName = devPropsName.substring(indx+1, devPropsName.indexOf(",", indx+1));
				}
				try {
					propertyValue = URLDecoder.decode(propertyValue, "UTF-8");
					propType = pUtil.getPropertyType(voBean, propertyName);
					//Set the actual value in the bean (using the correct type - attempt to do so)
					transformedProp = getObjectFromString(propertyValue, propType);
					pUtil.setProperty(voBean, propertyName, transformedProp);
					if(log.isLoggable(2)) log.info(" Adding user defined property["+propertyName+"] value["+propertyValue+"] in "+voBean.getClass().getName());
				} catch (Exception ex) {
					log.error(ex, "In setUserDefPropInBean for property["+propertyName+"] value["+propertyValue+"]");
				}	
			}

		}	
	}

	
	public static Object getObjectFromString(String src, Class type) throws Exception {
		src = src.trim();
		if(src.length()==0) return null;
		Object result=null;
		try {
			if(type.isInstance(String.class))
				result=src;
			else if(type.isAssignableFrom(java.util.Date.class))
				result = DateUtil.getFormatedDate(src);
            else if(type.isAssignableFrom(Integer.class)) 
                result=NumberUtil.parseInteger(src);
			else {
				if ((type.equals(Boolean.class)) && (src.matches("\\d"))) {
					src=src.equals("1")?"true":"false";
				}
				Constructor constructor = type.getConstructor(src.getClass());
				result = constructor.newInstance(new Object[]{src});
			}
		}
		catch(Exception ex){
			log.error(ex, "");
			return null;
		}
		return result;
	}
}
