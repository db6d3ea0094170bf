package com.evreren.common.beantransform;

import java.util.Locale;

/**
 * Implementations return fromValue as an instance of javaClass, formatted for locale, and report
 * failures as TransformerException.
 */
public interface ValueConverter {
	/**
	 * Returns the Java value stored in the <code>fromValue</code>, as a <code>javaClass</code>
	 * that was locale dependent.
	 * 
	 * @param fromValue Value to convert
	 * @param javaClass Java class of object returned
	 * @param locale Locale
	 * @return The java value stored in the <code>fromValue</code> as an <code>javaClass</code>
	 */
	public Object getFormatedValue(Object fromValue, Class javaClass, Locale locale)
		throws TransformerException;

}
