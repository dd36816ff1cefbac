/*
 * Gathers card identifiers through the content resolver and asks a remote service for the matching
 * subscription and customer ids. getAllIds reads three values, sends the CA and serial number plus
 * the stored extra info to queryCustomerInfo, and merges the reply. Server card and serial values
 * only replace locally empty ones. queryCustomerInfo posts a JSON request, parses the first
 * result's RetData and reports through CustomerInfoCallback, which getAllIds turns into a
 * CardInfoCallback success or a failure with a fixed message.
 */
package app.cable.purchase;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.net2.ApiConnection;

import app.config2.DataObject;
import app.error.ServiceError;

import cardinfo.CardInfoHandler;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import model2.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler for card information.
 * Reads ids from a content provider and queries customer info from the server.
 */
public class CableCardInfoHandler {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static CableCardInfoHandler instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sent as the STBMAC request field by getAllIds; it stays empty until setExtraInfo is called.
     */
    private String extraInfo = "";

    private CableCardInfoHandler() {
    }

    public static CableCardInfoHandler getInstance() {
        if (instance == null) {
            instance = new CableCardInfoHandler();
        }
        return instance;
    }

    /**
     * Set extra info for queries.
     */
    public void setExtraInfo(String info) {
        this.extraInfo = info;
    }

    /**
     * Get all card information.
     */
    public void getAllIds(Context context, CardInfoCallback callback) {
        Log.b("GetNcdCardInfoHandler", "getAllIds");

        // Any of these may be null when the provider reports nothing for the URI; the array below
        // turns null into an empty string.
        final String ca = getCa(context);
        final String areaCode = getAreaCode(context);
        final String smartCard = getSerialNumber(context);

        // Slots are 0 CA, 1 area code, 2 serial number, 3 subscription id and 4 customer id. The
        // last two start empty and are filled only on success.
        final String[] results = {
                ca != null ? ca : "",
                areaCode != null ? areaCode : "",
                smartCard != null ? smartCard : "",
                "",  // subscription id
                ""   // customer id
        };

        queryCustomerInfo(results[0], results[2], extraInfo, new CustomerInfoCallback() {
            @Override
            public void onCustomerInfoReceived(String subsId, String custId, String cardNumber, String deviceSerial) {
                // Server values fill only blanks. For example, a local CA of "" and a returned
                // SmartCard of A1 reports A1, while a non-empty local CA is kept.
                if (results[0] == null || results[0].isEmpty()) {
                    results[0] = cardNumber;
                }
                if (results[2] == null || results[2].isEmpty()) {
                    results[2] = deviceSerial;
                }
                results[3] = subsId;
                results[4] = custId;

                if (callback != null) {
                    callback.onSuccess(results[0], results[1], results[2], subsId, custId);
                }
            }

            @Override
            public void onCustomerInfoFailed() {
                if (callback != null) {
                    // The failure report passes slot 3, which is still empty here because only the
                    // success path sets it.
                    callback.onFail("無法取得會員相關資料。(subsid)", results[0], results[1], results[2], results[3]);
                }
            }
        });
    }

    /**
     * Takes the string that the provider returns from getType for the URI as the value; null comes
     * back when the provider reports none.
     */
    private String queryProvider(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    /**
     * Get CA value.
     */
    public String getCa(Context context) {
        return queryProvider(context, Uri.parse("content://sctvInfoProvider/ca"));
    }

    /**
     * Get area code.
     */
    public String getAreaCode(Context context) {
        return queryProvider(context, Uri.parse("content://sctvInfoProvider/areaCode"));
    }

    /**
     * Get serial number.
     */
    public String getSerialNumber(Context context) {
        return queryProvider(context, Uri.parse("content://sctvInfoProvider/serialNumber"));
    }

    /**
     * Query customer information from server.
     */
    public void queryCustomerInfo(String ca, String serialNumber, String extraInfo, CustomerInfoCallback callback) {
        // A null callback fails fast, before any request is built or sent.
        if (callback == null) {
            throw new NullPointerException(" mOnDataCallbackListener is null");
        }

        final CustomerInfoCallback customerCallback = callback;

        DataCallback dataCallback = new DataCallback() {
            @Override
            public void Fail(ServiceError err) {
                Log.e("GetNcdCardInfoHandler", "getIds Fail");
                if (customerCallback != null) {
                    customerCallback.onCustomerInfoFailed();
                }
            }

            @Override
            public void Success(DataObject response) {
                Log.e("GetNcdCardInfoHandler", "getIds Success");

                // The response data is cast to JsonModel, whose json field holds the raw reply
                // body.
                String jsonStr = ((JsonModel) response.getData()).json;

                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
                    String SubsId = "";
                    String CustId = "";
                    String SmartCard = "";
                    String DeviceSNo3 = "";

                    try {
                        JSONObject jOb = new JSONObject(jsonStr);
                        JSONArray jArr = jOb.optJSONArray("result");
                        // A missing or empty result array is reported as failure with the fixed
                        // error message and code.
                        if (jArr == null || jArr.length() <= 0) {
                            Fail(new ServiceError(CardInfoHandler.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
                            return;
                        }

                        // Only the first result entry is read. If it or its RetData object is
                        // absent, the four values stay empty and success is still reported; for
                        // example, {"result":[{}]} yields four empty strings.
                        JSONObject obj = jArr.optJSONObject(0);

                        if (obj != null) {
                            JSONObject retData = obj.optJSONObject("RetData");
                            if (retData != null) {
                                SubsId = retData.optString("SubsId");
                                CustId = retData.optString("CustId");
                                SmartCard = retData.optString("SmartCard");
                                DeviceSNo3 = retData.optString("DeviceSNo3");
                            }
                        }
                    } catch (Exception e1) {
                        // Any parse error is turned into the same failure report instead of
                        // propagating.
                        e1.printStackTrace();
                        Fail(new ServiceError(CardInfoHandler.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
                        return;
                    }

                    final String finalSubsId = SubsId;
                    final String finalCustId = CustId;
                    final String finalSmartCard = SmartCard;
                    final String finalDeviceSNo3 = DeviceSNo3;

                    Log.e("GetNcdCardInfoHandler", "getIds Success callback");
                    if (customerCallback != null) {
                        customerCallback.onCustomerInfoReceived(finalSubsId, finalCustId, finalSmartCard, finalDeviceSNo3);
                    }
                } else {
                    // A null or empty body also counts as failure.
                    Fail(new ServiceError(CardInfoHandler.class, 0, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)5550-0100", "ERR0x0005519"));
                }
            }
        };

        String API_CRM_QUERY = "http://crm.example:8066/datasnap/rest/TServerMethods1/QueryCrmCustInfo";

        JsonModel apiData = new JsonModel();
        apiData.title = API_CRM_QUERY;

        try {
            // The request body holds CrmId fixed at 1, SmartCard from the CA value, DeviceSNo3
            // from the serial number, an empty ProjectNo, and STBMAC from extraInfo.
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("CrmId", "1");
            jsonReq.put("SmartCard", ca);
            jsonReq.put("DeviceSNo3", serialNumber);
            jsonReq.put("ProjectNo", "");
            jsonReq.put("STBMAC", extraInfo);

            ApiConnection.getInstance().doHttpPostJson(API_CRM_QUERY, jsonReq, apiData, dataCallback);
        } catch (Exception e) {
            // An error while building or posting the request is only printed, and neither callback
            // method is called in that case.
            e.printStackTrace();
        }
    }

    /**
     * Callback for customer info query.
     */
    public interface CustomerInfoCallback {
        /**
         * Arguments arrive as subscription id, customer id, card number and device serial; any the
         * reply lacked are empty strings.
         */
        void onCustomerInfoReceived(String subscriptionId, String custId, String smartCard, String serialNumber);

        void onCustomerInfoFailed();
    }

    /**
     * Callback for card info query.
     */
    public interface CardInfoCallback {
        void onSuccess(String ca, String areaCode, String serialNumber, String subscriptionId, String custId);

        void onFail(String errorMessage, String ca, String areaCode, String serialNumber, String subscriptionId);
    }
}
