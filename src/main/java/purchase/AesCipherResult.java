/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of
 * a 16, 24 or 32 character key. Both directions check the key length first and return an
 * AesCipherResult instead of throwing. On failure the result carries the exception message and a
 * null payload. The encoded form is Base64 of the 16 IV bytes followed by the ciphertext, so
 * decrypt reads back exactly what encrypt writes.
 */
package purchase;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherResult {
  protected String iv;
  protected String payload;
  protected String error;
  
  private AesCipherResult(String iv, String payload, String error) {
    this.iv = iv;
    this.payload = payload;
    this.error = error;
  }

  /**
   * Writes each byte as two uppercase hex characters, high nibble first, so 0x3C becomes "3C" and
   * the output is twice the input length; masking with 0xFF keeps negative bytes from
   * sign-extending.
   */
  public static String toHex(byte[] data) {
      int length = data.length;
      char[] arrayOfChar = new char[length * 2];
      for (int i = 0; i < length; i++) {
          byte value = data[i];
          int j = value & 0xFF;
          arrayOfChar[i * 2] = HEX_DIGITS[j >>> 4];
          arrayOfChar[i * 2 + 1] = HEX_DIGITS[value & 0xF];
      }
      return new String(arrayOfChar);
  }

  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
  /**
   * Splits the decoded payload into its leading 16-byte IV and the ciphertext after it; mode 2 is
   * Cipher.DECRYPT_MODE. A null key, bad Base64, a payload shorter than 16 bytes or a padding
   * failure all land in the catch.
   */
  public static AesCipherResult decrypt( String secretKey, final String payload) {
    try {
      if (!isValidKeyLength(secretKey)) {
        throw new Exception("Secret key's length must be 128, 192 or 256 bits");
      }
      byte[] b = Base64.decode(payload, Base64.DEFAULT);
      IvParameterSpec iv = new IvParameterSpec(b, 0, 16);

      final SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(2, skeySpec, iv);
      String _payload = new String(cipher.doFinal(b, 16, b.length - 16));
      // The iv field here is the hex of all 16 IV bytes, giving 32 characters.
      return new AesCipherResult(toHex(iv.getIV()), _payload, null);
    } catch(Throwable e) {
      e.printStackTrace();
      return new AesCipherResult(null, null, e.getMessage());
    }
  }

  /**
   * The result's iv is the 16-character hex string, while the payload carries the IV's 16 bytes in
   * front of the ciphertext.
   */
  public static AesCipherResult encrypt(String secretKey, final String payload) {
    String _iv = null;
    try {
      if (!isValidKeyLength(secretKey)) {
        throw new Exception("Secret key's length must be 128, 192 or 256 bits");
      }
      int byteLength = 8;
      SecureRandom random = new SecureRandom();
      byte[] salt = new byte[byteLength];
      random.nextBytes(salt);
      // 8 random bytes as 16 hex characters form the 16-byte IV
      _iv = toHex(salt);
      IvParameterSpec iv = new IvParameterSpec(_iv.getBytes(StandardCharsets.UTF_8));

      final SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
      byte[] encrypted = cipher.doFinal(payload.getBytes(StandardCharsets.UTF_8));
      ByteBuffer bb = ByteBuffer.allocate(iv.getIV().length + encrypted.length);
      bb.put(iv.getIV());
      bb.put(encrypted);
      String _payload = Base64.encodeToString(bb.array(), Base64.DEFAULT);
      return new AesCipherResult(_iv, _payload, null);
    } catch(Throwable e) {
      e.printStackTrace();
      // If the failure happens after the IV was made, the IV is still reported alongside the
      // error.
      return new AesCipherResult(_iv, null, e.getMessage());
    }
  }
  
  /**
   * Counts characters, not bytes, so the lengths match AES-128/192/256 only when every key
   * character is one UTF-8 byte; a null key throws, which encrypt and decrypt catch.
   */
  public static boolean isValidKeyLength(String key) {
    return (key.length() == 16) || (key.length() == 24) || (key.length() == 32);
  }
  
  /**
   * Returns the plaintext after decrypt, the Base64 text after encrypt, or null after a failure.
   */
  public String getPayload() {
    return payload;
  }
  
  @Override
  public String toString() {
    return getPayload();
  }
}
