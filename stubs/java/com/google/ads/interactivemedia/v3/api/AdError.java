// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, not served by any registry): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    public enum AdErrorType {
        LOAD,
        PLAY
    }

    public enum AdErrorCode {
        INTERNAL_ERROR(-1),
        VAST_MEDIA_LOAD_TIMEOUT(402),
        VAST_ASSET_NOT_FOUND(1007),
        VAST_EMPTY_RESPONSE(1009),
        UNKNOWN_AD_RESPONSE(1010);

        private final int errorNumber;

        AdErrorCode(int errorNumber) {
            this.errorNumber = errorNumber;
        }

        public int getErrorNumber() {
            return errorNumber;
        }
    }
}
