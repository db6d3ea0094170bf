package com.evreren.common.util.refelection;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.beantransform.TransformerException;

import java.lang.reflect.Method;

import evreren.util.logging.Log;

/**
 * @description:Contains the Genric Method to Invoke the Methods of Any
 *                   Object
 */
public class ReflectionUtil {

	/** This Object is using for Logging  */
	private static final Log log = Log.getInstance();
	
	/**  PropertyUtilsInterface  */
	private static PropertyUtilsInterface propertyUtils = new NestedPropertyUtils();

	/**
	 * @param bean
	 *            the bean object for which method should be called
	 * @param methodName
	 *            the name of the method that should be called
	 * @param args
	 *            the arguments that will be passed to method.
	 * 
	 * @return the Object generated after invoking method
	 * 
	 **/
	public static Object invokeMethod(final Object bean, final String methodName,
			final Object... args) {
		Object value = null;
		try {
			// A null args array counts as zero arguments.
			final int lengthArgs = args == null ? 0 : args.length;
			// Matches by name and argument count only, so argument types are not checked here.
			final Method method = getMethod(bean, methodName, lengthArgs);
			if (method == null ) {
				throw new Exception(new StringBuilder("Unable to Find Method [")
						.append(methodName).append("] for Bean [").append(bean)
						.append("] with Args Nuber [").append(lengthArgs)
						.append("]").toString());
			}
			if (lengthArgs > 0) {
				// Private declared methods fail here with IllegalAccessException because
				// accessibility is never changed; that failure is logged and null is returned.
				value = method.invoke(bean, args);
			} else {
				value = method.invoke(bean);
			}
		} catch (Exception e) {
			// Every failure, including a missing method, a null bean or an exception thrown by the
			// invoked method, is logged here and turns into a null result, the same as a method
			// that returns null.
			log.error(e,"R&D Components Utility :  Error Occured in ReflectionUtil API ,Method [invokeMethod]]");
		}
		return value;
	}

	/**
	 * @Description: Returns a reference to the method provided.
	 * 
	 * @param bean
	 *            Object
	 * @param methodName
	 *            String
	 * @param lengthArgs
	 *            int
	 * 
	 * @return Method
	 * 
	 * @Exception Exception
	 */
	public static Method getMethod(final Object bean,
			final String methodName, final int lengthArgs) throws Exception {

		Method method = null;
		// Declared methods only: inherited ones are never found. With overloads of equal argument
		// count, the first in getDeclaredMethods order wins, and that order is not defined.
		// Returns null when nothing matches.
		final Method[] methods = bean.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)
					&& methods[i].getParameterTypes().length == lengthArgs) {
				method = methods[i];
				break;
			}
		}
		return method;
	}

	/**
	 * @Description: Returns a reference to the method provided.
	 * 
	 * @param bean
	 *            Object
	 * @param methodName
	 *            String
	 * @param args
	 *            Class[]
	 * 
	 * @return Method
	 * 
	 * @throws Exception
	 * 
	 */
	public static Method getMethod(final Object bean,
			final String methodName, @SuppressWarnings("rawtypes") final Class[] args)
			throws Exception {

		// Unlike the count-based lookup, this finds public methods only, inherited ones included,
		// needs exact parameter types and throws NoSuchMethodException instead of returning null.
		return bean.getClass().getMethod(methodName, args);
	}

	/**
	 * @Description: Returns the value of the named property of the bean.
	 * 
	 * @param bean
	 *            Object
	 * @param propertyName
	 *            String
	 * 
	 * @return Object
	 * 
	 * @throws TransformerException
	 */
	public static Object getProperty(final Object bean, final String propertyName)
			throws TransformerException {

		// Delegates to one NestedPropertyUtils instance shared by all callers.
		return propertyUtils.getProperty(bean, propertyName);
	}
}
