/*
 * Exception for a failed HTTP request. It can carry the okhttp Response, an error type string, a
 * numeric code that defaults to 0 and a message set after construction.
 */
package net.rentarex;

import okhttp3.Response;

public class RequestException extends Exception {
    private String message;
    private String type;
    private int code = 0;
    private Response response;

    public Response getResponse() {
	return response;
    }

    public void markCancelled() {

	// Cancellation is recorded only through the type string, and message and code stay as they
	// were.
	type = "requestCancelledError";
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public void setCode(int code) {
	this.code = code;
    }

    public void setType(String type) {
	this.type = type;
    }

    public RequestException() {
    }

    public RequestException(Response response) {
	this.response = response;
    }

    public RequestException(Throwable cause) {
	super(cause);
    }
}
