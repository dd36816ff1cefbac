package common.security.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for values sent in Base64.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * Decrypts Base64 AES-ECB text with a key hashed from the key text. Throws when the key is
     * empty or the text does not decrypt with it.
     */
    public static String decrypt(String data, String key) throws Exception {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("empty key");
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
