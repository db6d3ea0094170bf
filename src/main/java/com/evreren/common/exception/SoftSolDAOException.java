package com.evreren.common.exception;

/**
 * Database error, raised by the data access layer from the SQLException it caught.
 */
public class SoftSolDAOException extends SoftSolException {

	private static final long serialVersionUID = 1L;

	public SoftSolDAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
