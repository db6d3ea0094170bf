package com.evreren.common.beantransform;

/**
 * This interface must to manage the property utils operations for objects
 * which could be java beans or maps
 *
 */
public interface PropertyUtilsInterface  {

	/**
	 * For the specified <code>obj</code> (java bean or <code>Map</code> for example),
	 * it must to return the value of the specified <code>property</code>.
	 * <code>property</code> can be a simple property or a nested one
	 *
	 * @see org.apache.commons.beanutils.PropertyUtils#getNestedProperty(Object, String)
	 * @param obj Object for which the property is going to be get)
	 * @param property Simple or nested property
	 * @return Property value
	 * @throws TransformerException
	 */
	public Object getProperty(Object obj, String property)
		throws TransformerException;

	/**
	 * It must to return the type of the specified <code>property</code> of <code>obj</code> (java bean or <code>Map</code> for example).
	 * <code>property</code> can be a simple property or a nested one
	 *
	 * @see org.apache.commons.beanutils.PropertyUtils#getPropertyType(Object, String)
	 * @param obj Object for which the property type is going to be get
	 * @param property Simple or nested property
	 * @return Property type
	 * @throws TransformerException
	 */
	public Class getPropertyType(Object obj, String property)
		throws TransformerException;

	/**
	 * For the specified <code>obj</code> (java bean or <code>Map</code> for example),
	 * it must to return whether the specified <code>property</code> can be read.
	 * <code>property</code> can be a simple property or a nested one
	 *
	 * @see org.apache.commons.beanutils.PropertyUtils#isReadable(Object, String)
	 * @param obj Object for which the property is going to be checked
	 * @param property Simple or nested property
	 * @return true if the property is readable
	 * @throws TransformerException
	 */
	public boolean isReadable(Object obj, String property)
		throws TransformerException;


	/**
	 * For the specified <code>obj</code> (java bean or <code>Map</code> for example),
	 * it must to return whether the specified <code>property</code> can be written.
	 *
	 * @see org.apache.commons.beanutils.PropertyUtils#isWriteable(Object, String)
	 * @param obj Object for which the property is going to be checked
	 * @param property Simple or nested property
	 * @return true if the property is writeable
	 * @throws TransformerException
	 */
	public boolean isWriteable(Object obj, String property)
		throws TransformerException;

	/**
	 * For the specified <code>obj</code> (java bean or <code>Map</code> for example),
	 * it must to set the value of the specified <code>property</code>.
	 * <code>property</code> can be a simple property or a nested one
	 *
	 * @see org.apache.commons.beanutils.PropertyUtils#setProperty(Object, String, Object)
	 * @param obj Object for which the property is going to be set
	 * @param property Simple or nested property
	 * @param value New property value
	 * @throws TransformerException
	 */
	public void setProperty(Object obj, String property, Object value)
		throws TransformerException;
}
