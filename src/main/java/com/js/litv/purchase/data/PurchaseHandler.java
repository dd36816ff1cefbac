/*
 * Builds purchase, package, message and activation requests for several purchase servers and sends
 * them one at a time through a single shared instance. Most public methods read identity values
 * (token, client id, device id, software version) and server URLs from ServiceHandler, pack them
 * with their arguments into a JSONObject, wrap that in a Parameter with a callback from
 * setupWebCall, append it to requestArray and ask sendRequest or getResponse to dispatch it. Only
 * the head of requestArray is in flight, and isWaitRequest blocks further dispatch until the
 * callback reports success or failure. At that point onRequestCallback drops the head and starts
 * the next entry, as a plain GET if its method is "getResponse" and as a JSON-RPC post otherwise.
 * SessionUid is a separate helper that hands out session id strings not returned before in this
 * process.
 */
package com.js.litv.purchase.data;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device2.DeviceIdentity;
import app.error.ServiceError;
import app.webservice.WebServiceCallback;
import app.webservice.WebServiceProxy;

public class PurchaseHandler
{
    /**
     * Created lazily by getInstance. The constructor is private, so every caller shares this one
     * queue and flag.
     */
    private static PurchaseHandler instance;
    private final String TAG = "Corwin";
    /**
     * Constant true, so every debug line guarded by it always logs, including the masked request
     * parameters.
     */
    private final boolean showLog = true;
    /**
     * FIFO of pending requests. Index 0 is the request being sent or just sent, and it stays in
     * the list until its callback fires. The list and isWaitRequest have no locking of their own;
     * only getInstance is synchronized.
     */
    private final ArrayList<Parameter> requestArray = new ArrayList<>();
    /**
     * True from the moment the head is dispatched until onRequestCallback runs. Whenever it is
     * false the queue is empty, so a public method that finds it false dispatches the very entry
     * it just added.
     */
    private Boolean isWaitRequest = false;

    private PurchaseHandler(){}

    /**
     * Each URL getter reads ServiceHandler afresh, but the value is copied into the Parameter when
     * the request is queued. A URL change therefore affects only requests queued afterwards.
     */
    private String getAccessURL()
    {
        return ServiceHandler.getInstance().getAccessURL();
    }

    private String getBsmPurchaseInfoURL()
    {
        return ServiceHandler.getInstance().getBsmPurchaseInfoURL();
    }

    private String getBsmPurchaseURL()
    {
        return ServiceHandler.getInstance().getBsmPurchaseURL();
    }

    private String getAcgServerURL()
    {
        return ServiceHandler.getInstance().getAcgServerURL();
    }

    private String getAcgBsmPurchaseInfoURL()
    {
        return ServiceHandler.getInstance().getAcgPurchaseRelatedInfo();
    }

    private String getDeviceId()
    {
        return ServiceHandler.getInstance().getDeviceId();
    }

    public static synchronized PurchaseHandler getInstance()
    {
        // Synchronized, so two first calls racing here cannot create two queues.
        if (PurchaseHandler.instance == null) PurchaseHandler.instance = new PurchaseHandler();
        return PurchaseHandler.instance;
    }

    // Drops the finished request and starts the next queued one, if any.
    private void onRequestCallback()
    {
        // Guards against a call with an empty queue, where get(0) would throw.
        if (requestArray.size() == 0) return;
        // destroy clears the finished entry's fields, including its callback, before the entry is
        // removed from the list.
        requestArray.get(0).destroy();
        requestArray.remove(0);

        // Cleared before dispatching the next entry, because sendRequest and getResponse both
        // return at once while this flag is true.
        isWaitRequest = false;

        if(requestArray.size()>0)
        {
            Parameter parameter = requestArray.get(0);
            // The stored method string picks the transport. Entries queued by getMessageFromAws
            // carry "getResponse" and need a GET; everything else is a JSON-RPC post. For example,
            // when a "check_access" post finishes and a getMessageFromAws entry is next, this
            // branch calls getResponse.
            if(parameter!=null && parameter.getMethod() !=null && parameter.getMethod().equalsIgnoreCase("getResponse")){
                getResponse();
            }
            else
            {
                sendRequest();
            }
        }
    }

    private String swVer()
    {
        return ServiceHandler.getInstance().getSwVer();
    }

    // Copy of the request parameters with the token hidden, for logging.
    private static String maskToken(JSONObject params)
    {
        try
        {
            // Round-trips through a string so that masking changes only a copy and the params
            // still sent keep the real token. Only a top-level key named token is replaced.
            JSONObject copy = new JSONObject(params.toString());
            if (copy.has("token")) copy.put("token", "***");
            return copy.toString();
        } catch (JSONException e)
        {
            // If the text cannot be reparsed, the log line shows an empty object instead of the
            // params.
            return "{}";
        }
    }

    private void sendRequest()
    {
        if(showLog)Log.debug(TAG," isWaitRequest:"+ isWaitRequest+ " requestArray.size():"+ requestArray.size());
        // While a request is in flight, the new entry stays queued; onRequestCallback sends it
        // later.
        if (isWaitRequest) return;
        if (requestArray.size() == 0) return;

        // Set before the asynchronous post, so a public call arriving before the reply only queues
        // its entry.
        isWaitRequest = true;

        Parameter parameter = requestArray.get(0);

        if(showLog)Log.debug(TAG,"ApiUrl:" + parameter.getApiUrl() +"\n Method:"+ parameter.getMethod() +"\n WebCall:"+ parameter.getWebCall() +"\n Params:" + maskToken(parameter.getParams()));

        // The stored method becomes the JSON-RPC method and params its params. The result or error
        // comes back through the callback built in setupWebCall.
        WebServiceProxy.postJsonRpcAsync(parameter.getApiUrl(), parameter.getMethod(), parameter.getParams(), parameter.getWebCall());
    }

    /**
     * Same guarding as sendRequest, but issues a GET of apiUrl. The params object is used only for
     * the log line and is not sent.
     */
    private void getResponse()
    {
        if(showLog)Log.debug(TAG," isWaitRequest:"+ isWaitRequest+ " requestArray.size():"+ requestArray.size());
        if (isWaitRequest) return;
        if (requestArray.size() == 0) return;

        isWaitRequest = true;

        Parameter parameter = requestArray.get(0);

        if(showLog)Log.debug(TAG,"ApiUrl:" + parameter.getApiUrl() +"\n Method:"+ parameter.getMethod() +"\n WebCall:"+ parameter.getWebCall() +"\n Params:" + maskToken(parameter.getParams()));

        WebServiceProxy.getJsonAsync(parameter.getApiUrl(), parameter.getWebCall());
    }

    // Name of the public method that queued the request.
    private String getMethodName()
    {
        // Index 3 counts frames from the top of the current stack. The name it yields therefore
        // depends on the runtime's frame layout and on this helper being called straight from a
        // public method's body; one more helper level in between names a different frame. The name
        // only labels the ServiceError built on failure.
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    private String getToken()
    {
        return ServiceHandler.getInstance().getToken();
    }

    private String getClientId()
    {
        return ServiceHandler.getInstance().getAccountId();
    }

    /**
     * On either outcome the caller's callback is notified first, then the queue advances. The
     * finished entry is still at the head during complete or error, so a request queued from
     * inside them just waits. The onRequestCallback call that follows then dispatches it.
     */
    private WebServiceCallback setupWebCall(final String methodName, final GetPurchaseHandlerCallback callback)
    {
        return new WebServiceCallback()
        {
            @Override
            public void Success(int i, Object obj)
            {
                if(showLog)Log.debug(TAG, "result:"+obj.toString());
                callback.complete(obj);
                onRequestCallback();
            }

            @Override
            public void Fail(ServiceError serviceError)
            {
                // getClass() here is the anonymous callback class, so the new error names that
                // class plus the queuing method's name. Source, message and code are copied from
                // the service error, which is kept as the parent.
                ServiceError error = new ServiceError(getClass().getName(), methodName, serviceError.getSource(), serviceError.getMessage(), serviceError.getCode());
                error.setParentError(serviceError);

                callback.error(error);
                onRequestCallback();
            }
        };
    }

    /**
     * Posts "activate" to the purchase URL. A nested client_info object holds the client id, the
     * device id sent as mac_address, and the phone number; the token and activation code sit
     * beside it.
     */
    public void activate(String ownerPhoneNo, String activationCode, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        // On a JSONException the stack trace is printed and the request is still queued with
        // whatever fields were put before the failure. Every builder below follows the same
        // pattern.
        try
        {
            json.put("client_id", getClientId());
            json.put("mac_address", getDeviceId());
            json.put("owner_phone_no", ownerPhoneNo);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try
        {
            body.put("token", getToken());
            body.put("client_info", json);
            body.put("activation_code", activationCode);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseURL())
                .setMethod("activate")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "check_access" to the access URL, sending contentId as asset_id. Token and ids are
     * captured now, so a token refreshed after queueing is not seen by this request.
     */
    public void checkAccess(String contentId, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("asset_id", contentId);
            json.put("device_id", getDeviceId());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getAccessURL())
                .setMethod("check_access")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "checkPromoteCode" to the ACG server. A null client id is replaced by "", so client_id
     * is always present. Elsewhere a null value handed to org.json's put leaves the key out
     * instead.
     */
    public void checkPromoteCode(String packageId, String promoteCode, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("product_id", packageId);
            json.put("promote_code", promoteCode);
            String clientId = getClientId() == null ? "" : getClientId();
            json.put("client_id", clientId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getAcgServerURL())
                .setMethod("checkPromoteCode")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "getPackageInfo" to the ACG server with the project prefix as project_num and the
     * device fingerprint as platform. client_id and token fall back to "" when ServiceHandler
     * returns null, so both keys are always sent.
     */
    public void getAcgGroupPackageInfo(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("device_id", getDeviceId());
            json.put("project_num", DeviceIdentity.getProjectPrefix());
            json.put("swver", swVer());
            json.put("platform", DeviceIdentity.getDeviceFingerprint());

            if(getClientId()==null)json.put("client_id", "");
            else json.put("client_id", getClientId());

            if(getToken()==null)json.put("token", "");
            else json.put("token", getToken());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }


        Parameter p = new Parameter();
        p.setApiUrl(getAcgServerURL())
                .setMethod("getPackageInfo")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }


    /**
     * Sends the same four identity fields as getCatalogInfo, getCreditsBalance and
     * getPurchaseInfo; only the method name differs.
     */
    public void getActivationCode(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_activation_code")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    public void getCatalogInfo(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_catalog_info")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    public void getContentPackageInfo(String contentId, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("content_id", contentId);
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_content_package_info")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Sends an empty params object, so the method name alone selects the reply. No token or client
     * id is included. getCreditCardMessage, getCreditsMessage, getOnetimeMessage,
     * getRecurrentContract and getRecurrentMessage follow the same pattern.
     */
    public void getCouponMessage(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_coupon_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    public void getCreditCardMessage(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_credit_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    public void getCreditsBalance(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_credits_balance")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    public void getCreditsMessage(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_credits_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * minCredits is an int, so it goes out as a JSON number rather than a string.
     */
    public void getCreditsPackage(int minCredits, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("min_credits", minCredits);
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_credits_package")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Identifies the client, device and software version but carries no token.
     */
    public void getDSPMessage(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_dsp_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * With org.json, put with a null value removes the key, so version and app_id never actually
     * reach the body.
     */
    public void getGroupPackageInfo(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("version", null);
            json.put("app_id", null);
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_group_package_info")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Builds the GET URL by appending id directly to the ACG info base URL, with no separator
     * added. A base ending in "/msg/" and id "42" give a URL ending in "/msg/42". Unlike the other
     * builders, it calls getResponse, and its "getResponse" method marks the entry for a GET if it
     * must wait in the queue.
     */
    public void getMessageFromAws(String id, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        // Logged at info level regardless of showLog.
        Log.info(TAG, "getAcgPurchaseRelatedInfo():"+getAcgBsmPurchaseInfoURL());
        p.setApiUrl(getAcgBsmPurchaseInfoURL()+id)
                .setMethod("getResponse")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        getResponse();
    }

    public void getOnetimeMessage(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_onetime_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }


    /**
     * packageGroupId is sent under item_id and priceId under content_id, next to package_id.
     */
    public void getPackageDetail(String packageId, String packageGroupId, String priceId, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("package_id", packageId);
            json.put("item_id", packageGroupId);
            json.put("content_id", priceId);
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_package_detail")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Looks up one package by id through "get_package_info_by_id" on the purchase-info URL.
     */
    public void getPackageInfo(String packageId, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
            json.put("package_id", packageId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_package_info_by_id")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Takes the URL and every identity field from its arguments instead of ServiceHandler. itemId
     * is sent as group_id and calType as cal_type.
     */
    public void getPackageInfoByGroupId(String apiUrl, String itemId, String calType, String swVer, String deviceId, String clientId, String token, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", token);
            json.put("client_id", clientId);
            json.put("device_id", deviceId);
            json.put("sw_version", swVer);
            json.put("cal_type", calType);
            json.put("group_id", itemId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(apiUrl)
                .setMethod("get_package_info")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }


    public void getPurchaseInfo(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_purchase_info")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Same identity fields as getPurchaseInfo plus purchase_id, to fetch a single purchase.
     */
    public void getPurchaseInfoById(String purchaseId, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("purchase_id", purchaseId);
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_purchase_info_by_id")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    public void getRecurrentContract(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_recurrent_contract")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }


    public void getRecurrentMessage(GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_recurrent_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Same body shape as activate, with the same nested client_info, but without an activation
     * code.
     */
    public void register(String ownerPhoneNo, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("client_id", getClientId());
            json.put("mac_address", getDeviceId());
            json.put("owner_phone_no", ownerPhoneNo);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try
        {
            body.put("token", getToken());
            body.put("client_info", json);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseURL())
                .setMethod("register")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Its client_info also carries sw_version, and the coupon number goes at the top level next to
     * the token.
     */
    public void registerCoupon(String couponNo, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("client_id", getClientId());
            json.put("mac_address", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try
        {
            body.put("token", getToken());
            body.put("client_info", json);
            body.put("coupon_no", couponNo);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseURL())
                .setMethod("register_coupon")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "iabPurchase" to the ACG server with camelCase keys, unlike the snake_case keys
     * elsewhere. The boxed arguments pick put(String, Object), so a null one is simply left out of
     * the body. packageId and orderId are logged at error level on every call.
     */
    public void sendAcgIabPurchase(String project_num,String packageId,Long purchaseTime,Integer purchaseState,String purchaseToken,Boolean autoRenewing, String orderId, String price, String currency, GetPurchaseHandlerCallback callback)
    {
        Log.e(TAG, "sendAcgIabPurchase: " + packageId);
        Log.e(TAG, "sendAcgIabPurchase: " + orderId);

        JSONObject body = new JSONObject();
        try
        {
            body.put("clientId", getClientId());
            body.put("token", getToken());
            body.put("deviceId", getDeviceId());
            body.put("projectNum", project_num);
            body.put("packageName", "com.js.litv.home");
            body.put("productId", packageId);
            body.put("purchaseTime", purchaseTime);
            body.put("purchaseState", purchaseState);
            body.put("purchaseToken", purchaseToken);
            body.put("autoRenewing", autoRenewing);
            body.put("orderId", orderId);
            body.put("price", price);
            body.put("currency", currency);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getAcgServerURL())
                .setMethod("iabPurchase")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "purchase" to the ACG server with packages and paid_info nested as given. swver is
     * filled from DeviceIdentity.getProjectCode() here, while getAcgGroupPackageInfo sends
     * swVer().
     */
    public void sendAcgPurchase(String session_uid, JSONArray packageJSONArray, JSONObject paidInfo, GetPurchaseHandlerCallback callback)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("device_id", getDeviceId());
            body.put("platform", DeviceIdentity.getDeviceFingerprint());
            body.put("project_num", DeviceIdentity.getProjectPrefix());
            body.put("swver", DeviceIdentity.getProjectCode());
            body.put("client_id", getClientId());
            body.put("token", getToken());
            body.put("session_uid", session_uid);
            body.put("packages", packageJSONArray);
            body.put("paid_info", paidInfo);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getAcgServerURL())
                .setMethod("purchase")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "set_invoice_gift" to the purchase URL with gift sent as gift_flg. No token is
     * included.
     */
    public void sendInvoice(String gift, String purchaseId, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("gift_flg", gift);
            json.put("purchase_id", purchaseId);
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseURL())
                .setMethod("set_invoice_gift")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Posts "purchase" to the purchase URL with the caller's payment object nested under
     * purchase_info.
     */
    public void sendPurchase(JSONObject payment, GetPurchaseHandlerCallback callback)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("token", getToken());
            body.put("purchase_info", payment);
            body.put("client_id", getClientId());
            body.put("device_id", getDeviceId());
            body.put("sw_version", swVer());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseURL())
                .setMethod("purchase")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Builds the same body as the other sendPurchase, but the URL and all identity values come
     * from the caller.
     */
    public void sendPurchase(String Url, String clientId, String token, String deviceId, String swVer, JSONObject payment, GetPurchaseHandlerCallback callback)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("token", token);
            body.put("purchase_info", payment);
            body.put("client_id", clientId);
            body.put("device_id", deviceId);
            body.put("sw_version", swVer);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(Url)
                .setMethod("purchase")
                .setParams(body)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }
    /**
     * Posts "get_message", passing id as message_type with the usual identity fields.
     */
    public void getMessage(String id, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", getToken());
            json.put("client_id", getClientId());
            json.put("device_id", getDeviceId());
            json.put("sw_version", swVer());
            json.put("message_type", id);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(getBsmPurchaseInfoURL())
                .setMethod("get_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }
    /**
     * Same request as the other getMessage, with the URL and identity values supplied by the
     * caller.
     */
    public void getMessage(String Url, String messageType, String swVer, String deviceId, String clientId, String token, GetPurchaseHandlerCallback callback)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", token);
            json.put("client_id", clientId);
            json.put("device_id", deviceId);
            json.put("sw_version", swVer);
            json.put("message_type", messageType);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Parameter p = new Parameter();
        p.setApiUrl(Url)
                .setMethod("get_message")
                .setParams(json)
                .setWebCall(setupWebCall(getMethodName(), callback));
        requestArray.add(p);

        sendRequest();
    }

    /**
     * Each id is the digits after the decimal point of a random double followed by the current
     * time in milliseconds. Ids are checked against every id handed out earlier in this process.
     */
    public static class SessionUid
    {
        /**
         * Keeps every id ever returned and is never cleared, so it grows by one per get() and each
         * check scans it linearly. It is not synchronized.
         */
        private static final ArrayList<String> history = new ArrayList<>();

        private static String establish()
        {
            // For example, a random value of 0.25 gives "25", and a time of 1000 ms makes the id
            // "251000". Double.toString switches to scientific notation below 0.001, so 0.0001
            // prints as "1.0E-4" and the fragment becomes "0E-4".
            String string = String.valueOf(Math.random()).split("\\.")[1];
            long timeCode = new Date().getTime();
            return string + String.valueOf(timeCode);
        }

        // Regenerates until the id has not been handed out before.
        private static String establishComparison()
        {
            String current = establish();
            // A repeat triggers a recursive retry with fresh random digits and a fresh time, and
            // only a fresh id is recorded and returned.
            if (history.contains(current))
            {
                return establishComparison();
            }
            else
            {
                history.add(current);
                return current;
            }
        }

        public static String get()
        {
            return establishComparison();
        }
    }

    /**
     * One queued request: target URL, JSON-RPC method name or the "getResponse" marker, params,
     * and callback. The setters return this so builders can chain them. As a non-static inner
     * class, each instance also holds a reference to the handler.
     */
    private class Parameter
    {
        private String apiUrl = null;
        private String method = null;
        private JSONObject params = null;
        private WebServiceCallback webCall = null;

        public WebServiceCallback getWebCall()
        {
            return webCall;
        }

        public Parameter setWebCall(WebServiceCallback callback)
        {
            webCall = callback;
            return this;
        }

        /**
         * Called by onRequestCallback just before removal, after the callback has already run.
         */
        public void destroy()
        {
            apiUrl = null;
            method = null;
            params = null;
            webCall = null;
        }

        public String getApiUrl()
        {
            return apiUrl;
        }

        public String getMethod()
        {
            return method;
        }

        public JSONObject getParams()
        {
            return params;
        }

        public Parameter setApiUrl(String val)
        {
            apiUrl = val;
            return this;
        }

        public Parameter setMethod(String val)
        {
            method = val;
            return this;
        }

        public Parameter setParams(JSONObject val)
        {
            params = val;
            return this;
        }
    }
}
