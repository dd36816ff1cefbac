/*
 * Receives loginVendor's result: the VendorLogin, or an error code and message.
 */
package app.oobe;

import com.normedex.home.oobe.data.obj.VendorLogin;

public interface VendorLoginCallback {

    void onSuccess(VendorLogin vendorLoginObj);

    void onError(String errorCode, String errorMessage);
}
