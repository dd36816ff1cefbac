package common.security.crypto;

/**
 * The decoder of the app's hidden key material (BandottUserInfo's IV and key): not written here.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * Decodes nothing: throws, as for text that does not decrypt with the key.
     */
    public static String decrypt(String data, String key) throws Exception {
        throw new java.security.GeneralSecurityException("no decoder of the hidden key material");
    }
}
