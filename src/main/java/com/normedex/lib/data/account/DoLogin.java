/*
 * Builds an Account from a login reply by hand with org.json. AccountId and Token under "result"
 * are required, while the nested BSMResult with its Client, Purchase and message parts is
 * optional. The mobile number is not in the reply: it comes from the constructor and is copied
 * onto the Account. getData returns this object, so callers read account and BSMResult from it
 * after parseJson.
 */
package com.normedex.lib.data.account;

import app.config2.DataObject;

import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.BSMClient;
import com.normedex.lib.data.account.object.BSMMessage;
import com.normedex.lib.data.account.object.BSMResult;
import com.normedex.lib.data.account.object.Purchase;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DoLogin extends DataObject {

    private static final String TAG = "Account (DoLogin)";
    public Account account = null;
    public BSMResult BSMResult = null;
    public String json = "";
    /**
     * Set once by the constructor and used only to fill the Account.
     */
    private String mobileNumber;

    public DoLogin(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        this.json = json;
        // the response carries the account token, so its content is not logged
        Log.e(TAG, TAG + " json received");

        JSONObject jsonObject = new JSONObject(json);
        // getJSONObject throws JSONException when "result" is missing or not an object.
        JSONObject resultObj = jsonObject.getJSONObject("result");

        if (resultObj == null) {
            throw new DataEmptyException(TAG + " login fail , result object is null");
        }
        account = new Account();
        account.setMobileNumber(mobileNumber);
        // getString throws when AccountId or Token is absent, and by then account has already been
        // assigned.
        account.setAccountId(resultObj.getString("AccountId"));
        account.setToken(resultObj.getString("Token"));

        JSONObject BSMResult_Obj = resultObj.optJSONObject("BSMResult");
        if (BSMResult_Obj == null) {
            // Without a BSMResult object the login still succeeds, and BSMResult stays null.
            return;
        }
        // parse BSMResult parser
        BSMResult = new BSMResult();
        // optString yields "" for a missing key instead of throwing, so each BSM text field below
        // defaults to empty.
        BSMResult.Result_code = BSMResult_Obj.optString("Result_code");
        BSMResult.Result_message = BSMResult_Obj.optString("Result_message");

        JSONObject Client_Obj = BSMResult_Obj.optJSONObject("Client");
        if (Client_Obj != null) {
            BSMResult.Client = new BSMClient();
            // optInt gives 0 when Region is missing or not numeric.
            BSMResult.Client.Region = Client_Obj.optInt("Region");
            BSMResult.Client.client_id = Client_Obj.optString("client_id");
            BSMResult.Client.client_status = Client_Obj.optString("client_status");
            BSMResult.Client.mac_address = Client_Obj.optString("mac_address");
            BSMResult.Client.owner_phone_no = Client_Obj.optString("owner_phone_no");
        }


        JSONObject Purchase_Obj = BSMResult_Obj.optJSONObject("Purchase");
        if (Purchase_Obj != null) {
            BSMResult.Purchase = new Purchase();
            BSMResult.Purchase.Details = BSMResult_Obj.optString("Details");
        }


        JSONObject message_Obj = BSMResult_Obj.optJSONObject("message");
        if (message_Obj != null) {
            // Each sub-object is created only when its key holds a JSON object, so Client,
            // Purchase and message may each stay null.
            BSMResult.message = new BSMMessage();
            BSMResult.message.subject = message_Obj.optString("subject");
            BSMResult.message.body = message_Obj.optString("body");
        }

    }

    @Override
    public Class<?> getDataClass() {
        return DoLogin.class;
    }

    @Override
    public Object getData() {
        return this;
    }
}
