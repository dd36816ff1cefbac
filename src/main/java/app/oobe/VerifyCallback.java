package app.oobe;

/**
 * Receives the error of OobeDataHandler.reportServiceDisabled.
 */
public interface VerifyCallback {

    void onError(String errorCode, String errorMessage);
}
