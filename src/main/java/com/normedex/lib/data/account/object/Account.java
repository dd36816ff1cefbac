/*
 * Holds a user's session data (mobile number, account id, token, device ids and an auto-login
 * flag) as a serializable object. The account id is never held in plain form: setAccountId
 * encrypts it with AccountCipher and getAccountId decrypts it, each using a key that getKey
 * derives from the eth0 MAC address. isLogin and toString read the stored fields directly, so they
 * see the encrypted account id.
 */
package com.normedex.lib.data.account.object;

import com.normedex.lib.utils.Log;

import app.net.TextFileReader;

import java.io.Serializable;

import crypto.AccountCipher;

public class Account implements Serializable {

    /**
     * Besides fixing the serialized form, its decimal text is the fallback key in getKey.
     */
    private static final long serialVersionUID = 2032970692990478259L;
    private static final String TAG = "Account";

    private String MobileNumber = "";

    /**
     * Holds AccountCipher ciphertext, not the plain id; this encrypted form is what gets
     * serialized.
     */
    private String AccountId = "";

    private String Token = "";

    private String DeviceId = "";

    private String deviceIdForGetBeforeLogin = "";

    private int AutoLogin = 0;


    public Account() {

    }

    public String getMobileNumber() {
        return MobileNumber;
    }


    // Key is the eth0 MAC address without separators, or a fixed fallback when it cannot be read
    private String getKey(){
        StringBuilder stringBuilder = new StringBuilder();
        // A null result selects the fallback branch below.
        String line = TextFileReader.getInstance().readFile("/sys/class/net/eth0/address");

        if(line != null){
            // Colons and newlines are both stripped, so "aa:bb:cc:dd:ee:ff" plus a trailing
            // newline becomes "aabbccddeeff".
            line = line.replaceAll(":","");
            line = line.replaceAll("\n","");
            stringBuilder.append(line);
            return stringBuilder.toString();
        }else{
            line = serialVersionUID+"";
            stringBuilder.append(line);
            return stringBuilder.toString();
        }
    }

    public void setMobileNumber(String mobileNumber) {
        this.MobileNumber = mobileNumber;
    }

    public String getAccountId() {
        // The key is derived again on every call, so decryption needs the same eth0 address, or
        // the same unreadable state, that was in effect when setAccountId ran.
        String key = getKey();
        return AccountCipher.decrypt(AccountId,key);
    }

    public void setAccountId(String accountId)  {
        String key = getKey();
        this.AccountId = AccountCipher.encrypt(accountId,key);
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public String getDeviceId() {
        // The setter accepts null, so guard it here; a non-null id comes back upper-cased, e.g.
        // "ab12" becomes "AB12".
        if (DeviceId == null) {
            return "";
        } else {
            return DeviceId.toUpperCase();
        }
    }

    public void setDeviceId(String deviceId) {
        this.DeviceId = deviceId;
    }

    public int getAutoLogin() {
        return AutoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.AutoLogin = autoLogin;
    }

    public String getDeviceIdForGetBeforeLogin() {
        return deviceIdForGetBeforeLogin;
    }

    public void setDeviceIdForGetBeforeLogin(String deviceIdForGetBeforeLogin) {
        this.deviceIdForGetBeforeLogin = deviceIdForGetBeforeLogin;
    }

    public boolean isLogin() {
        // Tests the encrypted field as stored, without decrypting it.
        if (AccountId == null || AccountId.equalsIgnoreCase("") ||
                Token == null || Token.equalsIgnoreCase("")){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A non-empty token prints as ***, while a null or empty one prints as is; the account id
        // appears in its encrypted form.
        Log.e(TAG, "Account account info toString() : Mobile = " + MobileNumber + ", AccountId = " + AccountId + ", Token = " + (Token == null || Token.isEmpty() ? Token : "***"));
        // Returns the default Object text, not the logged string.
        return super.toString();
    }
}
