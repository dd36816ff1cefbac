package com.normedex.lib.data.account.object;

import com.google.gson.annotations.SerializedName;

/**
 * The result of AccountService.GetLoginQRCode. expires_timestamp is the text of a number.
 */
public class QRCodeLogin {

    @SerializedName("redirect_uri")
    private String redirectUri = "";

    @SerializedName("verify_code")
    private String verifyCode = "";

    @SerializedName("qrcode_device_id")
    private String qrcodeDeviceId = "";

    @SerializedName("qrcode_token")
    private String qrcodeToken = "";

    @SerializedName("expires_timestamp")
    private String expiresTimestamp = "";

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getQrcodeDeviceId() {
        return qrcodeDeviceId;
    }

    public String getQrcodeToken() {
        return qrcodeToken;
    }

    public String getExpiresTimestamp() {
        return expiresTimestamp;
    }
}
