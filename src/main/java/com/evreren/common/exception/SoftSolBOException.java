package com.evreren.common.exception;

/**
 * Business error: its message is meant for the user as it is.
 */
public class SoftSolBOException extends SoftSolException {

	private static final long serialVersionUID = 1L;

	public SoftSolBOException(String message) {
		super(message);
	}
}
