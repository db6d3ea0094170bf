package com.evreren.common.exception;

/**
 * Root exception of the framework. Its message type tells how the message is shown:
 * 0 information, 1 warning, 2 error.
 */
public class SoftSolException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private int msgType = ERROR;

	public SoftSolException(String message) {
		super(message);
	}

	public SoftSolException(String message, Throwable cause) {
		super(message, cause);
	}

	public SoftSolException(String message, int msgType) {
		super(message);
		this.msgType = msgType;
	}

	/**
	 * @return 0 information, 1 warning, 2 error (the default)
	 */
	public int getMsgType() {
		return msgType;
	}
}
