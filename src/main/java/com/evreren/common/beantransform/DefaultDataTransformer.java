/*
 * Supplies the property-pair maps that the abstract transformer copies. Maps set through the
 * setters are returned as they are. When none are set, the maps are built by introspecting the
 * source and destination beans. Non-array properties are paired by name, with underscores on one
 * side read as dotted nested paths on the other. Each array property of the source is matched to a
 * destination collection by walking its underscore-separated segments. The object holding that
 * collection is then asked, through getImplementation(String), which element class to instantiate.
 */
package com.evreren.common.beantransform;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;

import evreren.util.logging.Log;

public class DefaultDataTransformer extends AbstractDataTransformer
{
    private static Log log = Log.getInstance();

	private Map transformPropertys = null;
	private Map transformPropertysCollection = null;

    /**
     * Installs both dependencies up front, so checkDependeces in copyObject does not throw
     * IllegalStateException unless a setter later replaces them with null.
     */
    public DefaultDataTransformer() {
		setPropertyUtils(new NestedPropertyUtils());
		setValueConverter(new BasicValueConverter());
    }

	/* (non-Javadoc)
	 * @see com.evreren.common.beantransform.AbstractDataTransformer#getTransformPropertys(java.lang.Object, java.lang.Object)
	 */
	public Map getTransformPropertys(Object src, Object dest) {
		if(transformPropertys !=null){
			return transformPropertys;
		}

		// Source and destination pairs share one map, so a destination entry overwrites a source
		// entry with the same key. Source "address_city" gives "address_city"→"address.city";
		// destination "address_city" gives "address.city"→"address_city".
		HashMap result= new HashMap();
		PropertyDescriptor[] pdsS = PropertyUtils.getPropertyDescriptors(src);
		for(int i=0;i<pdsS.length;i++){
			String propName = pdsS[i].getName();
			// Array properties are left to getTransformPropertysCollection.
			if(!pdsS[i].getPropertyType().isArray()) {
				result.put(propName,propName.replace('_','.'));
			}
		}

		PropertyDescriptor[] pdsD = PropertyUtils.getPropertyDescriptors(dest);
		for(int i=0;i<pdsD.length;i++){
			String propName = pdsD[i].getName();
			if(!pdsD[i].getPropertyType().isArray()) {
				result.put(propName.replace('_','.'),propName);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.evreren.common.beantransform.AbstractDataTransformer#getTransformPropertysCollection(java.lang.Object, java.lang.Object)
	 */
	public Map getTransformPropertysCollection(Object src, Object dest) {
		if(transformPropertysCollection!=null){
			return transformPropertysCollection;
		}
		HashMap result= new HashMap();
		PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(src);
		for(int i=0;i<pds.length;i++){
			String propName = pds[i].getName();
			// A failure while resolving one array property is only logged, and that property is
			// left out of the map instead of aborting the whole build.
			if(pds[i].getPropertyType().isArray()) {
				try{
					result.put(propName,getPropertyCollectionDefinition(propName,dest));
				}
				catch(Exception e){
					log.debug("Error in getTranformPropertysCollection propertyName: "+propName + " Error: "+e);
				}
			}
		}
		return result;
	}

	public Map getTransformPropertys() {
		return transformPropertys;
	}

	public Map getTransformPropertysCollection() {
		return transformPropertysCollection;
	}

	public void setTransformPropertys(Map map) {
		transformPropertys = map;
	}

	public void setTransformPropertysCollection(Map map) {
		transformPropertysCollection = map;
	}

	private PropertyCollectionDefinition getPropertyCollectionDefinition(String propertyName, Object dest)throws TransformerException{
		// For "orders_lines_qty" the loop tries "orders" and then "orders.lines". If
		// "orders.lines" has a Collection type, it stops there with collection "orders.lines" and
		// container "orders".
		StringTokenizer st = new StringTokenizer(propertyName,"_");
		String acumPropCollection=null;
		String acumPropContainer =null;
		while(st.hasMoreElements()){
			String property = (String)st.nextElement();
			if (acumPropCollection==null){
				acumPropCollection = property;
			}
			else{
				acumPropCollection+="."+property;
			}
			Class propetyType;
			try{
				propetyType = PropertyUtils.getPropertyType(dest, acumPropCollection);
			}
			catch(Exception e){
				throw new TransformerException("Error in getPropertyCollectionDefinition propertyName:"+propertyName+" dest:"+dest+" property "+acumPropCollection+" not found. ",e);
			}

			if(propetyType==null){
				throw new TransformerException("Error in getPropertyCollectionDefinition propertyName:"+propertyName+" dest:"+dest+" propertyType "+acumPropCollection+" is null. ");
			}
			else if(isCollectionImplementation(propetyType)){
				break;
			}
			acumPropContainer = acumPropCollection;
		}
		// This stays null only when the name yields no tokens, such as a name made entirely of
		// underscores.
		if(acumPropCollection==null){
			throw new TransformerException("Error in getPropertyCollectionDefinition propertyName:"+propertyName+" dest:"+dest+" collection propety not found.");
		}
		PropertyCollectionDefinition pcd = createPropertyCollectionDefinition(acumPropContainer,acumPropCollection, propertyName, dest);
        log.debug("PropertyCollectionDefinition: " + pcd);
        return pcd;

	}
	private PropertyCollectionDefinition createPropertyCollectionDefinition(String propContainer, String propCollection, String propName, Object dest) throws TransformerException{
		PropertyCollectionDefinition pcd=null;

		Object container;
		try{
			if(propContainer!=null){
				container = PropertyUtils.getProperty(dest, propContainer);
			}
			else{
				container = dest;
				propContainer = "";
			}
		}
		catch(Exception e){
			throw new TransformerException("Error in getPropertyCollectionDefinition propertyName:"+propName+" dest:"+dest+" property "+propContainer+" not found. ",e);
		}

		String propBeanName = null;
		// The tokens after the collection path become the element property, so "orders_lines_qty"
		// yields "qty". The lengths line up because dots replace underscores one for one. When
		// nothing remains, propBeanName stays null, and copyCollectionPropertys builds each
		// element through its String constructor instead.
		if(propName.length()>propCollection.length()+1){
			propBeanName = propName.substring(propCollection.length()+1);
			propBeanName = propBeanName.replace('_','.');
		}
		Class innerCollection = getCollectionType(container ,propContainer, propCollection);
		pcd = new PropertyCollectionDefinition(propCollection, innerCollection, propBeanName);
		return pcd;
	}

	protected Class getCollectionType(Object container, String propContainer, String propCollection) throws TransformerException{
        // Removes the container prefix: "orders.lines" minus "orders" leaves ".lines" and then
        // "lines". When dest itself is the container, propContainer is "" and the whole path is
        // kept.
        String collectionName = propCollection.substring(propContainer.length());
        if (collectionName.startsWith(".")){
        	collectionName = collectionName.substring(1);
        }
		Class [] argType = {String.class};
		Object [] argValue = {collectionName};

		Class innerCollection = null;
		try{
			// The container must expose a public getImplementation(String) that returns the
			// element class. A reflection failure or a null result becomes a TransformerException.
			Method method = container.getClass().getMethod("getImplementation", argType);
			innerCollection =(Class)method.invoke(container, argValue);
		}
		catch(Exception e){
			throw new TransformerException("Error in getPropertyCollectionDefinition propertyName:"+propContainer+", object "+container.getClass().getName() +", collectionName "+collectionName+" not implement getImplementation method. "+e.toString());
		}

		if(innerCollection==null){
			throw new TransformerException("Error in getPropertyCollectionDefinition propertyName:"+propContainer+", object "+container.getClass().getName() +", collectionName "+collectionName+" method getImplementation return a null value ");
		}
		return innerCollection;
	}

	/**
	 * Returns true for Collection itself or for a type whose declared interfaces lead to it
	 * recursively. Superclasses are not walked.
	 */
	private boolean isCollectionImplementation(Class clazz){
		boolean result = false;
		if(!clazz.equals(Collection.class)){
			Class[] interfaces = clazz.getInterfaces();
			for(int i=0;i<interfaces.length; i++){
				if(isCollectionImplementation(interfaces[i])){
					result = true;
					break;
				}
			}
		}
		else{
			result = true;
		}
		return result;
	}

}
