package crypto;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Password-based key derivation (PBKDF2 with HMAC-SHA1).
 */
public final class KeyDeriver {

    private KeyDeriver() {
    }

    /**
     * Derives keySize bytes from the text and salt with the given number of rounds. The same input
     * always gives the same bytes.
     */
    public static byte[] derive(String text, String salt, int rounds, int keySize) {
        try {
            PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), salt.getBytes("UTF-8"), rounds, keySize * 8);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException("key derivation failed", e);
        }
    }
}
