/*
 * Checked exception that carries only a message; getMessage returns that message unchanged.
 */
package app.exception;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
