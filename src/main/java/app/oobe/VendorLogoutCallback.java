/*
 * Receives logoutVendor's result: the VendorLogout, or an error code and message.
 */
package app.oobe;

import com.normedex.home.oobe.data.obj.VendorLogout;

public interface VendorLogoutCallback {

    void onSuccess(VendorLogout vendorLogoutObj);

    void onError(String errorCode, String errorMessage);
}
