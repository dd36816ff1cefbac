/*
 * Keeps a user's id, token, device code and phone, decrypting each value as it is set. Every
 * setter logs its input, runs it through decrypt with the class's skey and IV constants and stores
 * whatever comes back, while release resets all four fields to empty strings. decrypt gets an IV
 * and an AES key from two CryptoUtil.decrypt calls, then decrypts Base64 text with
 * AES/CBC/PKCS5Padding.
 */
package com.normedex.lib.data.bandott;

import android.util.Base64;

import common.security.crypto.CryptoUtil;

import com.normedex.lib.debug.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BandottUserInfo {
    public static final String TAG = "BandottUserInfo";
    private String user_id = "";
    private String token = "";
    private String device_code = "";
    private String phone = "";
    private static final String IV = "";
    private static final String basekey = "";
    private static final String skey = "";

    /**
     * Plain holder of five public string fields, all starting empty; no method here uses it.
     */
    public static class BandottPostMeta {
        public String user_id = "";
        public String prod_type = "";
        public String token = "";
        public String cp_customer = "";
        public String cp_oth_data = "";
    }

    /**
     * Returns the plaintext, "empty" when key is null, or null when any step below throws.
     */
    public static String decrypt(String key, String text, String iv) {
        try {
            if (key == null) {
                Logger.error(TAG, "Key is empty.");
                return "empty";
            }
            String ivValue = "";
            String keyValue = "";
            // The decrypted IV is also the key for decrypting the key argument, so it must come
            // first; a CryptoUtil failure is printed and leaves the value empty.
            try {
                ivValue = CryptoUtil.decrypt(iv, IV);
                keyValue = CryptoUtil.decrypt(key, ivValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or cipher.init throws and
            // the outer catch returns null.
            byte[] raw = keyValue.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivValue.getBytes()));
            byte[] original = Base64.decode(text, Base64.DEFAULT);

            try {
                byte[] originalBytes = cipher.doFinal(original);
                String originalString = new String(originalBytes);
                return originalString;
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return null;
    }

    public String getDeviceCode() {
        return device_code;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return user_id;
    }

    public void release() {
        user_id = "";
        token = "";
        device_code = "";
        phone = "";
    }

    public void setDeviceCode(String deviceCode) {
        Logger.debug(TAG, "device_code: " + deviceCode);
        // skey is never null, so the stored value is the plaintext, or null after a failed
        // decryption; the other setters behave the same way.
        deviceCode = decrypt(skey, deviceCode, IV);
        device_code = deviceCode;
    }

    public void setPhone(String p) {
        Logger.debug(TAG, "phone: " + p);
        p = decrypt(skey, p, IV);
        phone = p;
    }

    public void setToken(String t) {
        // the token itself is not written to the log
        Logger.debug(TAG, "token: " + (t == null ? "null" : "***"));
        t = decrypt(skey, t, IV);
        token = t;
    }

    public void setUserId(String userId) {
        Logger.debug(TAG, "user_id: " + userId);
        userId = decrypt(skey, userId, IV);
        user_id = userId;
    }
}
