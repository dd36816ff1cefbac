package com.normedex.lib.data.exception;

/**
 * Thrown by the parsers when a server answer has no result to parse.
 */
public class DataEmptyException extends Exception {

	public DataEmptyException() {
		super();
	}

	public DataEmptyException(String message) {
		super(message);
	}
}
