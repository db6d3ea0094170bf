package com.evreren.common.beantransform;

import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Resolves simple or dotted bean paths one level at a time with commons-beanutils PropertyUtils.
 * Every exception, including a NullPointerException for a null path, is rethrown as
 * TransformerException with the bean and path in the message.
 */
public class NestedPropertyUtils implements PropertyUtilsInterface {
    /**
     * Return the value of the specified property of the specified bean, no matter which property reference format
     * is used, as follows:
     *
     * <ul>
     * <li>Retrieved FirstName</li>
     * <li>Retrieved order.customer.firstName</li>
     * </ul>
     *
     * @param obj Bean whose property is to be extracted
     * @param property Possibly nested property name of the form "a.b.c"
     *
     * @throws TransformerException if there is a problem with the Reflection API
     *
     * @see PropertyUtils#getProperty
     */
    public Object getProperty(Object obj, String property) 
		throws TransformerException {
        try {
            Object result = null;

            // A path without a dot goes straight to PropertyUtils.
            if (property.indexOf('.') == -1) {
                return (PropertyUtils.getProperty(obj, property));
            }

            // StringTokenizer skips empty tokens, so "a..b" is read as "a.b" and "a." as just "a".
            // A path of only dots yields no tokens, so it returns null.
            StringTokenizer st = new StringTokenizer(property, ".");
            Object parent = obj;

            while (st.hasMoreTokens()) {
                String propertyName = st.nextToken();

                // Only the last token's value is returned. Earlier tokens only move the walk one
                // bean deeper.
                if (!st.hasMoreTokens()) {
                    result = PropertyUtils.getProperty(parent, propertyName);
                } else {
                    Object valueAux = PropertyUtils.getProperty(parent,
                                                                propertyName);

                    // A null intermediate ends the walk with null, because result is still unset
                    // here. For "order.customer.firstName" with a null customer, the call returns
                    // null and does not throw.
                    if (valueAux == null) {
                        return (result);
                    }

                    parent = valueAux;
                }
            }

            return (result);
        } catch (Exception e) {
            throw new TransformerException("Error in getProperty for obj:" +
                                           obj + " property: " + property, e);
        }
    }

    /**
     * Return the type of the specified property of the specified bean, no matter which property reference format
     * is used, as follows:
     *
     * <ul>
     * <li>Retrieved FirstName</li>
     * <li>Retrieved order.customer.firstName</li>
     * </ul>
     *
     * Null intermediate values are replaced by new instances of their declared type.
     *
     * @param obj Bean whose property is to be extracted
     * @param property Possibly nested property name of the form "a.b.c"
     *
     * @throws TransformerException if there is a problem with the Reflection API
     * @see PropertyUtils#getPropertyType
     */
    public Class getPropertyType(Object obj, String property) 
		throws TransformerException {
        try {
            Class result = null;

            if (property.indexOf('.') == -1) {
                return (PropertyUtils.getPropertyType(obj, property));
            }

            StringTokenizer st = new StringTokenizer(property, ".");
            Object parent = obj;

            while (st.hasMoreTokens()) {
                String propertyName = st.nextToken();

                if (!st.hasMoreTokens()) {
                    result = PropertyUtils.getPropertyType(parent, propertyName);
                } else {
                    Object valueAux = PropertyUtils.getProperty(parent,
                                                                propertyName);

                    // A null intermediate is replaced by a throwaway instance of its declared
                    // type, so the walk can reach the last type. The bean is never changed.
                    // newInstance needs an accessible no-arg constructor, so an interface or
                    // abstract type ends up as a TransformerException.
                    if (valueAux == null) {
                        Class type = PropertyUtils.getPropertyType(parent,
                                                                   propertyName);
                        valueAux = type.newInstance();
                    }

                    parent = valueAux;
                }
            }

            return (result);
        } catch (Exception e) {
            throw new TransformerException("Error in getPropertyType for obj:" +
                                           obj + " property: " + property, e);
        }
    }

    /**
     * Return true if the specified property of the specified bean has an accessor method to read its value, no
     * matter if property has zero levels or multiple levels, such as the following:
     *
     * <ul>
     *   <li>Retrieved FirstName</li>
     *   <li>Retrieved order.customer.firstName</li>
     * </ul>
     *
     * @param obj Bean whose property is to be extracted
     * @param property Possibly nested property name of the form "a.b.c"
     *
     * @throws TransformerException if there is a problem with the Reflection API
     * @see PropertyUtils#isReadable
     */
    public boolean isReadable(Object obj, String property)
    throws TransformerException {
        try {
            boolean result = false;

            if (property.indexOf('.') == -1) {
                return (PropertyUtils.isReadable(obj, property));
            }

            StringTokenizer st = new StringTokenizer(property, ".");
            Object parent = obj;

            while (st.hasMoreTokens()) {
                String propertyName = st.nextToken();

                if (!st.hasMoreTokens()) {
                    result = PropertyUtils.isReadable(parent, propertyName);
                } else {
                    // Intermediate levels must be readable before they are read. An unreadable
                    // level gives false instead of an exception.
                    if (!PropertyUtils.isReadable(parent, propertyName)) {
                        return false;
                    }
                    
                    Object valueAux = PropertyUtils.getProperty(parent,
                                                                propertyName);

                    // As in getPropertyType, a null level is stood in for by a new instance that
                    // is not stored on the parent.
                    if (valueAux == null) {
                        Class type = PropertyUtils.getPropertyType(parent,
                                                                   propertyName);
                        valueAux = type.newInstance();
                    }

                    parent = valueAux;
                }
            }

            return (result);
        } catch (Exception e) {
            throw new TransformerException("Error in isReadable for obj:" +
                                           obj + " property: " + property, e);
        }
    }

    /**
     * Return true if the specified property of the specified bean has an accessor method to write its value, no
     * matter if property has zero levels or multiple levels, such as the following:
     *
     * <ul>
     *   <li>Retrieved FirstName</li>
     *   <li>Retrieved order.customer.firstName</li>
     * </ul>
     *
     * @param obj Bean whose property is to be extracted
     * @param property Possibly nested property name of the form "a.b.c"
     *
     * @throws TransformerException if there is a problem with the Reflection API
     * @see PropertyUtils#isWriteable
     */
    public boolean isWriteable(Object obj, String property)
    throws TransformerException {
        try {
            boolean result = false;

            if (property.indexOf('.') == -1) {
                return (PropertyUtils.isWriteable(obj, property));
            }

            StringTokenizer st = new StringTokenizer(property, ".");
            Object parent = obj;

            while (st.hasMoreTokens()) {
                String propertyName = st.nextToken();

                if (!st.hasMoreTokens()) {
                    result = PropertyUtils.isWriteable(parent, propertyName);
                } else {
                    // Intermediate levels only need to be readable. Only the last level is checked
                    // for a setter.
                    if (!PropertyUtils.isReadable(parent, propertyName)) {
                        return false;
                    }

                    Object valueAux = PropertyUtils.getProperty(parent,
                                                                propertyName);
                    if (valueAux == null) {
                        Class type = PropertyUtils.getPropertyType(parent, propertyName);
                        valueAux = type.newInstance();
                    }

                    parent = valueAux;
                }
            }

            return (result);
        } catch (Exception e) {
            throw new TransformerException("Error in isWriteable for obj:" +
                                           obj + " property: " + property, e);
        }
    }

    /**
     * Set the value of the specified property of the specified bean, no matter which property reference format
     * is used, as follows:
     *
     * <ul>
     * <li>Retrieved FirstName</li>
     * <li>Retrieved order.customer.firstName</li>
     * </ul>
     *
     * Null intermediate values are created and set on their parent bean.
     *
     * @param dest Bean whose property is to be set
     * @param property Possibly nested property name of the form "a.b.c"
     * @param value New value for this property
     *
     * @throws TransformerException if there is a problem with the Reflection API
     * @see PropertyUtils#setProperty
     */
    public void setProperty(Object dest, String property, Object value)
    throws TransformerException {
        try {
            if (property.indexOf('.') == -1) {
                PropertyUtils.setProperty(dest, property, value);

                return;
            }

            StringTokenizer st = new StringTokenizer(property, ".");
            Object parent = dest;

            while (st.hasMoreTokens()) {
                String propertyName = st.nextToken();

                if (!st.hasMoreTokens()) {
                    PropertyUtils.setProperty(parent, propertyName, value);
                } else {
                    Object valueAux = PropertyUtils.getProperty(parent,
                                                                propertyName);

                    // Unlike the read methods, a missing intermediate is created and stored on its
                    // parent. This happens before the final set, so dest keeps these new beans
                    // even if a later step throws.
                    if (valueAux == null) {
                        Class type = PropertyUtils.getPropertyType(parent,
                                                                   propertyName);
                        valueAux = type.newInstance();
                        PropertyUtils.setProperty(parent, propertyName, valueAux);
                    }

                    parent = valueAux;
                }
            }

            return;
        } catch (Exception e) {
            throw new TransformerException("Error in setProperty for destination:" +
                                           dest + " property: " + property +
                                           " value: " + value, e);
        }
    }

}
