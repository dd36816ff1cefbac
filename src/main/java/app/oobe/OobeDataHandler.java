/*
 * Wraps vendor-area login and logout as JSON-RPC calls ("vendorLogin", "vendorLogout") through
 * ApiConnection, sent to the caller's apiPath. Each method builds a private DataCallback, packs
 * device and vendor fields into JSON, and sends them. A success whose data class matches is stored
 * in a field and passed to onSuccess; a mismatched class becomes ERR0x0000714, and a server
 * failure passes its code and message through. Exceptions while building or sending become
 * ERR0x0005500. reportServiceDisabled sends nothing and reports ERR0x0000717 at once.
 */
package app.oobe;

import android.content.Context;

import com.normedex.home.oobe.data.obj.GetPackageInfo;
import com.normedex.home.oobe.data.obj.VendorLogin;
import com.normedex.home.oobe.data.obj.VendorLogout;
import com.normedex.home.oobe.data.obj.VerifiedVendor;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;
import app.error.ErrorMessages;
import app.error.ServiceError;
import app.net2.ApiConnection;

public class OobeDataHandler {
    private Context context;

    private final String tag = "OobeDataHandler";


    private final GetPackageInfo packageInfo = null;

    public OobeDataHandler(Context context) {
        this.context = context;
    }

    private VerifiedVendor verifiedVendor = null;
    /**
     * Holds the last successful login result: each success overwrites it, and failures leave it
     * unchanged.
     */
    private VendorLogin vendorLogin = null;
    /**
     * Holds the last successful logout result, updated the same way as vendorLogin.
     */
    private VendorLogout vendorLogout = null;


    /**
     * 專區登入
     *
     * @param apiPath              : API URL
     * @param deviceId             : Device ID
     * @param platform             : Platform source
     * @param projNum              : Project number
     * @param swVer                : Software version
     * @param vendorId             : Vendor ID
     * @param vendorPwd            : Vendor password
     * @param vendorLoginCallback: vendorLoginCallback
     *                             <p/>
     *                             <p>
     *                             vendorLoginCallback.onSuccess(VendorLogin obj)
     *                             vendorLoginCallback.onError(String errorCode, String errorMessage)
     *                             </p>
     */
    public void loginVendor(String apiPath, String deviceId, String platform, String projNum,
                            String swVer, String vendorId, String vendorPwd,
                            final VendorLoginCallback vendorLoginCallback) {

        // Set DataCallback
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject obj) {
                // The test requires the exact class, so a subclass of VendorLogin takes the error
                // branch. A null obj would throw here.
                if (obj.getDataClass() == VendorLogin.class) {
                    vendorLogin = (VendorLogin) obj.getData();

                    // A null callback is allowed: the request is still sent and the result is only
                    // kept in vendorLogin.
                    if (vendorLoginCallback != null) {
                        vendorLoginCallback.onSuccess(vendorLogin);
                    }
                } else {
                    if (vendorLoginCallback != null) {
                        vendorLoginCallback.onError("ERR0x0000714", ErrorMessages.parseErrorAlt);
                    }
                }
            }

            @Override
            public void Fail(ServiceError obj) {
                if (vendorLoginCallback != null) {
                    // The code and getMessage of the ServiceError are passed to onError
                    // unchanged.
                    vendorLoginCallback.onError(obj.getCode(), obj.getMessage());
                }
            }
        };
        // Make Json string and send to server
        JSONObject jsonpParam = new JSONObject();
        try {
            jsonpParam.put("device_id", deviceId);
            jsonpParam.put("platform", platform);
            jsonpParam.put("project_num", projNum);
            jsonpParam.put("swver", swVer);
            jsonpParam.put("vendor_id", vendorId);
            // The vendor password is sent as a plain value under the key "vendor_pw".
            jsonpParam.put("vendor_pw", vendorPwd);

            // Gen data object for access data
            VendorLogin vendorLoginObj = new VendorLogin();

            // The empty VendorLogin goes to ApiConnection with dataCallback, and Success later
            // checks what comes back by its data class.
            ApiConnection.getInstance().sendJsonRpc(apiPath, "vendorLogin", jsonpParam, vendorLoginObj, dataCallback);
        } catch (JSONException e) {
            // JSONException and every other exception map to the same code ERR0x0005500 and fixed
            // message, so the caller cannot tell them apart. Fail runs before the log line.
            dataCallback.Fail(new ServiceError(VendorLogin.class, 0,
                    "\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01",
                    "ERR0x0005500"));
            Log.c(tag, "OobeDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            dataCallback.Fail(new ServiceError(VendorLogin.class, 0,
                    "\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01",
                    "ERR0x0005500"));
            Log.c(tag, "OobeDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 專區登出
     *
     * @param apiPath               : API URL
     * @param deviceId              : Device ID
     * @param platform              : Platform source
     * @param projNum               : Project number
     * @param swVer                 : Software version
     * @param vendorId              : Vendor ID
     * @param vendorLogoutCallback: vendorLogoutCallback
     *                              <p/>
     *                              <p>
     *                              vendorLogoutCallback.onSuccess(VendorLogout obj)
     *                              vendorLogoutCallback.onError(String errorCode, String errorMessage)
     *                              </p>
     */
    public void logoutVendor(String apiPath, String deviceId, String platform, String projNum,
                             String swVer, String vendorId,
                             final VendorLogoutCallback vendorLogoutCallback) {

        // Set DataCallback
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Success(DataObject obj) {
                // Exact class match as in loginVendor; any other class becomes ERR0x0000714.
                if (obj.getDataClass() == VendorLogout.class) {
                    vendorLogout = (VendorLogout) obj.getData();

                    if (vendorLogoutCallback != null) {
                        vendorLogoutCallback.onSuccess(vendorLogout);
                    }
                } else {
                    if (vendorLogoutCallback != null) {
                        vendorLogoutCallback.onError("ERR0x0000714", ErrorMessages.parseErrorAlt);
                    }
                }
            }

            @Override
            public void Fail(ServiceError obj) {
                if (vendorLogoutCallback != null) {
                    vendorLogoutCallback.onError(obj.getCode(), obj.getMessage());
                }
            }
        };
        // Make Json string and send to server
        JSONObject jsonpParam = new JSONObject();
        try {
            jsonpParam.put("device_id", deviceId);
            jsonpParam.put("platform", platform);
            jsonpParam.put("project_num", projNum);
            jsonpParam.put("swver", swVer);
            // Unlike login, no password is sent on logout.
            jsonpParam.put("vendor_id", vendorId);

            // Gen data object for access data
            VendorLogout vendorLogoutObj = new VendorLogout();

            ApiConnection.getInstance().sendJsonRpc(apiPath, "vendorLogout", jsonpParam, vendorLogoutObj, dataCallback);
        } catch (JSONException e) {
            // Both exception branches report ERR0x0005500 with the same message before logging.
            dataCallback.Fail(new ServiceError(VendorLogout.class, 0,
                    "\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01",
                    "ERR0x0005500"));
            Log.c(tag, "OobeDataHandler JSONException e :" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            dataCallback.Fail(new ServiceError(VendorLogout.class, 0,
                    "\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01",
                    "ERR0x0005500"));
            Log.c(tag, "OobeDataHandler Exception e :" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 此服務已停用：不送出請求，直接回報錯誤給 callback
     *
     * @param apiPath
     * @param platform
     * @param projNum
     * @param swVer
     * @param deviceID
     * @param verifyCallback    : verifyCallback.onError(String errorCode, String errorMessage)
     */
    public void reportServiceDisabled(String apiPath, final String platform, final String projNum, final String swVer,
                                      final String deviceID, final VerifyCallback verifyCallback) {
        // Every argument except the callback is ignored, and with a null callback the method does
        // nothing.
        if (verifyCallback != null) {
            verifyCallback.onError("ERR0x0000717",
                    "\u8a72\u670d\u52d9\u5df2\u505c\u7528\uff0c\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100");
        }
    }

}
