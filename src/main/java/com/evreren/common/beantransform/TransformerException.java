/*
 * Checked exception that keeps a wrapped exception in its own field and adds it to both toString
 * and getMessage.
 */
package com.evreren.common.beantransform;

/**
 * Generic exception definition.
 *
 */
public class TransformerException  extends Exception {
	/**
	 * These constructors do not register this as the standard cause.
	 */
	private Exception nested;

	public TransformerException() {
	}
	
	public TransformerException(String s){
		super(s);
	}
	public TransformerException(Exception e){
		nested = e;
	}
	public TransformerException(String s, Exception e){
		super(s);
		nested = e;
	}
	public String toString(){
		StringBuffer sb = new StringBuffer(super.toString());
		if (nested != null){
			sb.append(" nested: ");
			sb.append(nested.toString());
		}
		return sb.toString();
	}
	public String getMessage(){
		String message = super.getMessage();
		// A missing message becomes an empty prefix: wrapping an exception whose message is x,
		// with no text of its own, gives " nested: x".
		if (message == null && nested == null){
			return null;
		}
		StringBuffer sb = new StringBuffer(message != null ? message : "");
		if (nested != null){
			sb.append(" nested: ");
			sb.append(nested.getMessage());
		}
		return sb.toString();
	}

}
