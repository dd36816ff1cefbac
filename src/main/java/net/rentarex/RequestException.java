package net.rentarex;

import na.d0_2;

public class RequestException extends Exception {
    private String message;
    private String type;
    /**
     * Stays 0 until setCode is called.
     */
    private int code = 0;
    private d0_2 response;

    public d0_2 getResponse() {
	return response;
    }

    /**
     * Overwrites any type set earlier through setType.
     */
    public void markCancelled() {

	type = "requestCancelledError";
    }

    public void setMessage(String m) {
	message = m;
    }

    public void setCode(int c) {
	code = c;
    }

    public void setType(String t) {
	type = t;
    }

    public RequestException() {
    }

    /**
     * Only this constructor stores a response. The others leave getResponse returning null.
     */
    public RequestException(d0_2 response) {
	this.response = response;
    }

    public RequestException(Throwable cause) {
	super(cause);
    }
}
