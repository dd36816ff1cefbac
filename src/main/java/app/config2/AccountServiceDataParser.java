/*
 * Sends account-related requests to a backend and reports their results through DataCallback
 * listeners. Request methods take a host by rotating the primary or backup host list, check their
 * arguments, build a JSON body and pass it to the ApiConnection singleton. AccountService methods
 * go out as JSON-RPC, and vendor and payment endpoints as plain HTTP GET or POST. Several methods
 * wrap the caller's callback so that a reply missing its key object becomes a failure, and
 * failures carry a ServiceError built from a paired message and code constant. The logged-in
 * account is stored as a JSON string in SharedPreferences by saveAccount, read back by
 * loadAccountFromPrefs and blanked by logout. Callers obtain the instance through getInstance and
 * should call setConfig first, because the hosts, device id, project number, platform and software
 * version it stores feed the host rotation and the default-parameter calls.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.normedex.lib.data.account.ConfirmMobileNumber;
import com.normedex.lib.data.account.DoApplyFromApp;
import com.normedex.lib.data.account.DoLogin;
import com.normedex.lib.data.account.DoPayByCreditCard;
import com.normedex.lib.data.account.DoRegister;
import com.normedex.lib.data.account.GetAccountStatus;
import com.normedex.lib.data.account.GetBeforeLoginInfo;
import com.normedex.lib.data.account.GetBuyOrNotMessage;
import com.normedex.lib.data.account.GetHeadend;
import com.normedex.lib.data.account.GetLoginQRCode;
import com.normedex.lib.data.account.RequestPassCode;
import com.normedex.lib.data.account.ResetPassword;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.ApplyFromApp;
import com.normedex.lib.data.account.object.BeforeLoginInfo;
import com.normedex.lib.data.account.object.BuyOrNotMessage;
import com.normedex.lib.data.account.object.CustomerInformation;
import com.normedex.lib.data.account.object.Headend;
import com.normedex.lib.data.account.object.PayByCreditCard;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.ServiceError;
import app.net.DeviceInfo;
import app.net2.ApiConnection;

/**
 * Data proxy that sends account service API calls and parses the result JSON into data objects.
 */

public class AccountServiceDataParser {

    private static final String TAG = "AccountServiceDataParser";
    /**
     * Serves both as the SharedPreferences file name and as the only key inside it that holds the
     * saved account JSON. saveAccount, loadAccountFromPrefs and logout all depend on this same
     * name.
     */
    private static final String ACCOUNT_INFO = "account_info";

    /**
     * Each MSG_ text pairs with the CODE_ constant after it, and the two go into a ServiceError
     * together. The pair depends on the check that fails: no host or URL gives SYSTEM, missing
     * request fields give PARAM, and a missing device id gives NETWORK. A JSONException gives
     * DATA_DECODE, a reply without its expected object gives UNKNOWN, and an exception while
     * starting an HTTP POST or GET gives NETWORK_EXCEPTION.
     */
    private static final String MSG_SYSTEM_ERROR = "\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u8acb\u5c07\u96fb\u8996\u91cd\u65b0\u958b\u555f\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5555-0100";
    private static final String CODE_SYSTEM_ERROR = "ERR0x0005513";
    private static final String MSG_PARAM_ERROR = "\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u6aa2\u67e5\u8cc7\u6599\u6b63\u78ba\u6027\u5f8c\u518d\u8a66";
    private static final String CODE_PARAM_ERROR = "ERR0x0005522";
    private static final String MSG_NETWORK_ERROR = "\u7121\u6cd5\u53d6\u5f97\u7db2\u5361\u5be6\u9ad4\u4f4d\u7f6e\uff0c\u8acb\u78ba\u8a8d\u662f\u5426\u6709\u7db2\u8def\u9023\u7dda\u80fd\u529b\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5555-0100";
    private static final String CODE_NETWORK_ERROR = "ERR0x0005514";
    private static final String MSG_DATA_DECODE_ERROR = "\u8cc7\u6599\u89e3\u6790\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u4f3a\u670d\u5668\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5555-0100";
    private static final String CODE_DATA_DECODE_ERROR = "ERR0x0005501";
    private static final String MSG_UNKNOWN_ERROR = "\u672a\u77e5\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u6216\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5555-0100";
    private static final String CODE_UNKNOWN_ERROR = "ERR0x0005519";
    private static final String MSG_NETWORK_EXCEPTION = "\u7db2\u8def\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u5f8c\u518d\u8a66\uff0c\u8b1d\u8b1d\uff01";
    private static final String CODE_NETWORK_EXCEPTION = "ERR0x0005500";

    /**
     * Created lazily by getInstance. The host lists, defaults and pending listeners below all live
     * on this one object, so every caller shares them.
     */
    private static AccountServiceDataParser instance;

    /**
     * Used only to produce the random digits of the sessionUid that payByCreditCard sends.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();

    /**
     * Primary hosts for the AccountService JSON-RPC calls. nextHost replaces this field with a
     * rotated copy on every request, so its order shifts over time. If it is null or empty, those
     * calls fail with the system error.
     */
    private String [] hosts = null;
    /**
     * Backup hosts, used by getBeforeLoginInfo and getHeadendId and as the base for the vendor and
     * payment URLs. Read through nextBackupHost.
     */
    private String [] backupHosts = null;
    /**
     * Default device id. setHosts sets it and saveAccount may replace it.
     * getAccountHeadendIdWithDefaults sends it, and requestBuyOrNotMessage passes it to
     * fetchBuyOrNotMessage for the device-id check.
     */
    private String deviceId = "";
    /**
     * setConfig is the only setter for projectNum and platform, and setHosts sets swver. While
     * platform or swver is empty, checkLoginStatus and getAccountHeadendIdWithDefaults fail their
     * parameter check.
     */
    private String projectNum = "";
    private String platform = "";
    private String swver = "";
    /**
     * Listener fields for the login-info, buy-or-not, apply and credit-card flows. The next call
     * of the same flow overwrites its field, so a reply that arrives afterwards goes to the newer
     * listener.
     */
    private LoginInfoCallback loginCallback = null;
    private BuyOrNotMessageCallback buyOrNotCallback = null;
    private ApplyFromAppCallback applyCallback =null;
    private PayByCreditCardCallback payCallback = null;


    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private AccountServiceDataParser() {
    }

    /**
     * Returns a new array shifted left by one, with the first element moved to the end: [A, B, C]
     * becomes [B, C, A]. Both callers reject a null or empty array first, because an empty array
     * would write to index -1.
     */
    private String[] rotateArray(String [] array){
        int arraySize = array.length;
        String rotatedArray[] = new String[arraySize];

        for (int i = 1; i< arraySize ; i ++){
            rotatedArray[i-1] = array[i];
        }
        rotatedArray[arraySize-1] = array[0];
        return rotatedArray;
    }

    /**
     * Rotates before reading. With hosts [A, B, C], successive calls return B, then C, then A, so
     * the original first host is used only on the third call. With no hosts it returns an empty
     * string, and each caller turns that into the system error.
     */
    private String nextHost(){
        if( hosts == null || hosts.length == 0 ){
            return "";
        }
        hosts = rotateArray(hosts);
        return hosts[0];
    }

    /**
     * Same rotation as nextHost, over the backup list. Callers handle an empty result differently.
     * Some fail with the system error, and cablePurchaseToAcg and payByCreditCard return without
     * calling their listener. requestBuyOrNotMessage passes the empty URL on, and
     * fetchBuyOrNotMessage then reports it.
     */
    private String nextBackupHost(){
        if( backupHosts == null || backupHosts.length == 0 ){
            return "";
        }
        backupHosts = rotateArray(backupHosts);
        return backupHosts[0];
    }

    /**
     * Creates the single instance on the first call and returns that same object on later calls.
     */
    public static AccountServiceDataParser getInstance(){
        if(instance == null){
            instance = new AccountServiceDataParser();
        }
        return instance;
    }

    /**
     * Clears the saved login so that a later checkLoginStatus no longer finds an account and falls
     * through to the before-login request. Also removes one unrelated cached preference key.
     */
    public boolean logout(Context context){
        try {
            Log.b("AccountServiceDataParser","AccountServiceDataParser logoutFromPref " + context.getClass().getSimpleName());
            SharedPreferences settings = context.getSharedPreferences(ACCOUNT_INFO, 0);
            SharedPreferences.Editor editor = settings.edit();

            // Writes an empty string instead of removing the key. loadAccountFromPrefs reads the
            // empty value as "no saved account".
            editor.putString(ACCOUNT_INFO, "");
            editor.remove("pref_key_lasted_get_urls_play_ad");
            // commit writes synchronously and returns whether the write succeeded. Any exception,
            // for example from a null context, is caught and returns false.
            return editor.commit();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads an account from a content provider at a fixed URI. It expects the columns in the order
     * account id, token, mobile number, device id. A null context throws at once instead of
     * returning null.
     */
    public static Account readAccountFromProvider(Context context){
        if(context==null)
            throw new NullPointerException(" NullPointerException, your argument Context is null");

        String contentUri = "content://com.normedex.login.authority.account/account_info";
        Log.b("AccountServiceDataParser","AccountServiceDataParser ContentProvider URL : "+contentUri);

        Uri uri = Uri.parse(contentUri);
        String[] projection = new String[]{"*"};
        String selection = null;
        // The query can return a null cursor. That case skips the block and the method returns
        // null.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        if(cursor != null){
            Log.b("AccountServiceDataParser","AccountServiceDataParser cursor : "+cursor);
            Account account = new Account();

            String accountId  = "";
            String token = "";
            String mobileNumber = "";
            String deviceId = "";
            // Each row overwrites the values from the previous row, so only the last row counts.
            // With no rows the values stay empty and no account is built.
            while (cursor.moveToNext()){
                accountId= cursor.getString(0);
                token= cursor.getString(1);
                mobileNumber = cursor.getString(2);
                deviceId = cursor.getString(3);
            }
            cursor.close();
            // An account is returned only when both the account id and the token are non-empty.
            // The mobile number is copied as read, and the device id is set only when it is
            // non-empty.
            if(accountId!=null && !accountId.equals("") && token!=null && !token.equals("")){
                account.setAccountId(accountId);
                account.setToken(token);
                account.setMobileNumber(mobileNumber);
                if(deviceId != null && !deviceId.equalsIgnoreCase(""))
                    account.setDeviceId(deviceId);

                return account;
            }
        }

        return null;
    }

    /**
     * Stores the caller's arrays by reference. nextHost and nextBackupHost then assign rotated
     * copies to the fields, so the caller's own arrays keep their order.
     */
    public void setHosts(String [] hostArray, String [] backupHostArray, String deviceId, String swver){
        this.hosts = hostArray;
        this.backupHosts = backupHostArray;
        this.deviceId = deviceId;
        this.swver = swver;
    }

    /**
     * Full configuration. Call it before checkLoginStatus or getAccountHeadendIdWithDefaults,
     * which send the projectNum and platform stored here.
     */
    public void setConfig(String [] hostArray, String [] backupHostArray, String deviceId, String swver, String project_num, String platform){
        setHosts(hostArray, backupHostArray, deviceId, swver);
        this.projectNum = project_num;
        this.platform = platform;
    }

    /**
     *  Requests a passcode through AccountService.RequestPasscode
     *  with the parameters MobileNumber, DeviceId and Swver.
     */
    public void requestPassCode(String mobile, String deviceId, String swver, DataCallback dataCallback){

        // The checks run in a fixed order and stop at the first failure: no host gives the system
        // error, an empty mobile the parameter error, and an empty device id the network error.
        // swver is not checked and is sent as given.
        String host = nextHost();
        if(host == null || host.equals("")){
            // Every failure goes to the callback and the method returns. With a null callback the
            // failure is silent.
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(mobile == null || mobile.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(deviceId == null || deviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }


        String method = "AccountService.RequestPasscode";

        JSONObject params = new JSONObject();

        try{
            params.put("MobileNumber",mobile);
            params.put("DeviceId",deviceId);
            params.put("Swver",swver);

            Log.b(TAG, "AccountServiceDataParser params : "+params);

            RequestPassCode passCode = new RequestPassCode();

            ApiConnection apiConnection = ApiConnection.getInstance();
            // RequestPassCode parses the reply. The caller's dataCallback receives the outcome
            // directly, with no wrapper checking the content.
            apiConnection.sendJsonRpc(host, method, params, passCode, dataCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

    /**
     *  Resets the password through AccountService.ResetPassword
     *  with the parameters MobileNumber, Passcode and NewPassword.
     */

    public void resetPassword(String mobile, String passcode, String newPass, DataCallback dataCallback){

        // Mobile, passcode and new password must all be non-empty. Unlike the other AccountService
        // calls, this one neither sends nor checks a device id.
        String host = nextHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(mobile == null || mobile.equals("") || passcode == null || passcode.equals("") || newPass == null || newPass.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }

        String method = "AccountService.ResetPassword";

        JSONObject params = new JSONObject();

        try{
            params.put("MobileNumber",mobile);
            params.put("Passcode",passcode);
            params.put("NewPassword",newPass);

            // Logs only the mobile number, not the params object, which holds the passcode and the
            // new password.
            Log.b(TAG, "AccountServiceDataParser params MobileNumber : "+mobile);

            ResetPassword resetPassword = new ResetPassword();

            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, resetPassword, dataCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

    /**
     * Passes no device id. The saved device id is therefore the current default field, or the
     * Account's own id if that field is empty.
     */
    public void saveAccount(Account loginResult, Context context){
        saveAccount(loginResult,context,null);
    }

    /**
     * Device id precedence: a non-empty argument replaces the default field first, and if the
     * field is still empty it takes the Account's device id. The chosen value also becomes the
     * singleton's default, which getAccountHeadendIdWithDefaults later sends. Example: argument
     * null, empty field, Account holding D1 gives a field of D1 and DeviceId D1 in the saved JSON.
     */
    public void saveAccount(Account loginResult, Context context,String deviceId)
    {
        SharedPreferences settings =  context.getSharedPreferences(ACCOUNT_INFO, 0);
        SharedPreferences.Editor editor = settings.edit();
        JSONObject account = new JSONObject();


        try{
            // These key names must match the ones loadAccountFromPrefs reads back with optString
            // and optInt.
            account.put("MobileNumber",loginResult.getMobileNumber());
            account.put("AccountId",loginResult.getAccountId());
            account.put("Token", loginResult.getToken());

            if(deviceId!=null && !deviceId.equalsIgnoreCase("")){
                this.deviceId = deviceId;
            }

            if(this.deviceId == null || this.deviceId.equalsIgnoreCase("")){
                this.deviceId = loginResult.getDeviceId();
            }

            account.put("DeviceId", this.deviceId);
            account.put("AcgAutoLogin", loginResult.getAutoLogin());
            account.put("AcgDeviceIdForLogin", loginResult.getDeviceIdForGetBeforeLogin());

            Log.b(TAG, "AccountServiceDataParser login result saved, AccountId : " + loginResult.getAccountId());

            // commit
            editor.putString(ACCOUNT_INFO, account.toString());
            // apply queues the write, then commit writes synchronously; the commit result is not
            // checked. Only JSONException is caught, so a null context or a null Account raises
            // out of the method.
            editor.apply();
            editor.commit();

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener for checkLoginStatus. onLoginInfo receives the mobile and passcode from the
     * before-login reply. Fail is called without detail for an error or an unusable reply.
     */
    public interface LoginInfoCallback{
        void onLoginInfo(String mobile, String passcode);
        void Fail();
    }

    /**
     * If SharedPreferences holds an account with an id and a token, returns it immediately.
     * Otherwise it stores the listener and starts getBeforeLoginInfo with acgDeviceIdForLogin and
     * the configured projectNum, swver and platform, then returns null. In that case the result
     * arrives only through the listener. synchronized covers only storing the listener and sending
     * the request, not the later reply.
     */
    public synchronized Account checkLoginStatus(Context context,String acgDeviceIdForLogin,LoginInfoCallback callback)
    {
        Log.c(TAG, "AccountServiceDataParser check getWtfBeforeLoginInfo 2");


        Account account = loadAccountFromPrefs( context);
        // already logged in according to SharedPreferences
        if(account!=null)
            return account;

        loginCallback = callback;
        getInstance().getBeforeLoginInfo(acgDeviceIdForLogin, projectNum, swver, platform, beforeLoginInfoCallback);
        return null;
    }

    /**
     * Shared forwarder for every checkLoginStatus request; it reads the loginCallback field when
     * the reply arrives. getBeforeLoginInfo's wrapper has already failed replies without the info
     * object. The class and null checks here still send anything unexpected to Fail(null).
     */
    private final DataCallback beforeLoginInfoCallback = new DataCallback() {
        @Override
        public void Success(DataObject data) {
            Log.e(TAG, "beforeLoginInfoCallback Success callback");
            // Checks the payload class before the cast, so a reply of another type is failed
            // instead of throwing ClassCastException.
            if (data.getDataClass() == GetBeforeLoginInfo.class) {
                GetBeforeLoginInfo getBeforeLoginInfo = (GetBeforeLoginInfo) data.getData();
                if (getBeforeLoginInfo != null) {
                    BeforeLoginInfo beforeLoginInfo = getBeforeLoginInfo.beforeLoginInfo;

                    if (beforeLoginInfo != null) {
                        String mobile = beforeLoginInfo.mobile;
                        String passcode = beforeLoginInfo.passcode;
                        Log.b(TAG, "AccountServiceDataParser mobile: " + mobile);
                        if (loginCallback != null) {
                            // mobile and passcode are passed on exactly as read, including null or
                            // empty values.
                            loginCallback.onLoginInfo(mobile, passcode);
                        }
                        return;
                    }
                }
            }
            // Reached when the payload is not a GetBeforeLoginInfo or lacks the info object. Fail
            // accepts a null error and only skips the detail log line.
            Fail(null);
        }

        @Override
        public void Fail(ServiceError error) {
            Log.e(TAG, "AccountServiceDataParser Fail ");
            if (error != null) {
                Log.e(TAG, "AccountServiceDataParser error: " + error);
            }
            if (loginCallback != null) {
                loginCallback.Fail();
            }
        }
    };

    /**
     * Listener for requestBuyOrNotMessage. The list is the reply's entities, passed on as a raw
     * List.
     */
    public interface BuyOrNotMessageCallback{
        void onBuyOrNotMessage(List buyOrNotMessage);
        void Fail();
    }

    /**
     * Builds a vendor REST URL on the next backup host and fetches it. In project-number mode the
     * path carries accountId and projectNum; otherwise it carries deviceId and targetPackage.
     * Example: accountId A1 and projectNum P9 give host +
     * /vendor/getBuyOrNotMessageByProjectNum/A1/P9.
     */
    public synchronized void requestBuyOrNotMessage(String deviceId, String accountId, String projectNum, String targetPackage, boolean isProjectNumMode, BuyOrNotMessageCallback callback)
    {
        Log.c(TAG, "AccountServiceDataParser check getWtfBeforeLoginInfo 2");

        buyOrNotCallback = callback;
        String message_url = nextBackupHost();
        if(message_url != null && !message_url.isEmpty()) {
            if (isProjectNumMode) {
                message_url += "/vendor/getBuyOrNotMessageByProjectNum/{accountId}/{projectNum}";
                message_url = message_url.replace("{accountId}", accountId);
                message_url = message_url.replace("{projectNum}", projectNum);
            } else {
                message_url += "/vendor/getBuyOrNotMessage/{deviceId}/{targetPackage}";
                message_url = message_url.replace("{deviceId}", deviceId);
                message_url = message_url.replace("{targetPackage}", targetPackage);
            }
        }
        // Passes the singleton's default device id, not the deviceId argument, and passes
        // targetPackage even in project-number mode. fetchBuyOrNotMessage fails when either is
        // empty, so both must be set for the request to go out. An empty backup host leaves
        // message_url empty, which also ends in the listener's Fail.
        getInstance().fetchBuyOrNotMessage(message_url, this.deviceId, targetPackage,buyOrNotMessageCallback);
    }

    /**
     * Forwarder to the buyOrNotCallback field. fetchBuyOrNotMessage's wrapper has already rejected
     * replies with null entities, so the size() call below has a list to read.
     */
    private final DataCallback buyOrNotMessageCallback = new DataCallback() {
        @Override
        public void Success(DataObject data) {
            Log.e(TAG, "buyOrNotMessageCallback Success callback");
            // The class check comes before the cast, so any other payload type is routed to
            // Fail(null).
            if( data.getDataClass() == GetBuyOrNotMessage.class) {
                GetBuyOrNotMessage getBuyOrNotMessage = (GetBuyOrNotMessage) data.getData();
                if (getBuyOrNotMessage != null) {
                    BuyOrNotMessage buyOrNotMessage = getBuyOrNotMessage.buyOrNotMessage;
                    if (buyOrNotMessage != null) {
                        List messageList = buyOrNotMessage.entities;
                        Log.b(TAG, "AccountServiceDataParser" + "messageList.size(): " + messageList.size());
                        if (buyOrNotCallback != null)
                            buyOrNotCallback.onBuyOrNotMessage(messageList);
                        return;
                    }
                }
            }
            Fail(null);
        }

        @Override
        public void Fail(ServiceError error) {
            Log.e(TAG, "AccountServiceDataParser" + "buyOrNotMessageCallback Fail ");
            if (error != null) {
                Log.e(TAG, "AccountServiceDataParser error: " + error);
            }
            if (buyOrNotCallback != null) {
                buyOrNotCallback.Fail();
            }
        }
    };

    /**
     *  Confirms the mobile number through AccountService.ConfirmMobileNumber
     *  with the parameters MobileNumber, DeviceId, Passcode, Swver and ModelInfo.
     */
    public void confirmMobileNumber(String mobile, String deviceId,String passCode,String swver,String modelInfo, DataCallback confirmMobileNumberCallback){
        String host = nextHost();
        if(host == null || host.equals("")){
            if(confirmMobileNumberCallback != null)
                confirmMobileNumberCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        // Mobile and passcode are required together and share the parameter error. The device id
        // is checked after them, and swver and modelInfo are sent unchecked.
        if(mobile == null || mobile.equals("") || passCode == null || passCode.equals("") ){
            if(confirmMobileNumberCallback != null)
                confirmMobileNumberCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(deviceId == null || deviceId.equals("")){
            if(confirmMobileNumberCallback != null)
                confirmMobileNumberCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }

        String method = "AccountService.ConfirmMobileNumber";

        JSONObject params = new JSONObject();
        try{
            params.put("MobileNumber", mobile);
            params.put("DeviceId", deviceId);
            params.put("Passcode", passCode);
            params.put("Swver", swver);
            params.put("ModelInfo", modelInfo);
            Log.b(TAG, "AccountServiceDataParser params MobileNumber : " + mobile);
            ConfirmMobileNumber confirmMobileNumber = new ConfirmMobileNumber();
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, confirmMobileNumber, confirmMobileNumberCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(confirmMobileNumberCallback != null){
                confirmMobileNumberCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

    /**
     * Listener for cablePurchaseToAcg. Success receives the parsed ApplyFromApp; Fail carries no
     * detail.
     */
    public interface ApplyFromAppCallback {
        void Success(ApplyFromApp applyFromApp);

        void Fail();
    }
    /**
     * Listener for payByCreditCard, with the same shape but carrying the parsed PayByCreditCard.
     */
    public interface PayByCreditCardCallback {
        void onPayByCreditCard(PayByCreditCard payByCreditCard);
        void Fail();
    }
    /**
     * Forwarder to the applyCallback field. It repeats the payload class and null checks after
     * postApplyFromApp's wrapper and reports any mismatch as Fail(null).
     */
    private final DataCallback applyFromAppCallback = new DataCallback() {
        @Override
        public void Success(DataObject data) {
            Log.e(TAG, "applyFromAppCallback Success callback");
            if( data.getDataClass() == DoApplyFromApp.class) {
                DoApplyFromApp getApplyFromApp = (DoApplyFromApp) data.getData();
                if (getApplyFromApp != null) {
                    ApplyFromApp applyFromApp = getApplyFromApp.applyFromApp;
                    if (applyFromApp != null) {
                        if (applyCallback != null)
                            applyCallback.Success(applyFromApp);
                        return;
                    }
                }
            }
            Fail(null);
        }

        @Override
        public void Fail(ServiceError error) {
            Log.e(TAG, TAG + "applyFromAppCallback Fail ");
            if (error != null) {
                Log.e(TAG, TAG + " error: " + error);
            }
            if (applyCallback != null) {
                applyCallback.Fail();
            }
        }
    };

    /**
     * Forwarder to the payCallback field. Same checks as applyFromAppCallback, with
     * DoPayByCreditCard as the expected payload class.
     */
    private final DataCallback payByCreditCardCallback = new DataCallback() {
        @Override
        public void Success(DataObject data) {
            Log.e(TAG, "acgPayByCreditCardCallback Success callback");
            if( data.getDataClass() == DoPayByCreditCard.class) {
                DoPayByCreditCard getPayByCreditCard = (DoPayByCreditCard) data.getData();
                if (getPayByCreditCard != null) {
                    PayByCreditCard payByCreditCard = getPayByCreditCard.payByCreditCard;
                    if (payByCreditCard != null) {
                        if (payCallback != null)
                            payCallback.onPayByCreditCard(payByCreditCard);
                        return;
                    }
                }
            }
            Fail(null);
        }

        @Override
        public void Fail(ServiceError error) {
            Log.e(TAG, TAG + "acgPayByCreditCardCallback Fail ");
            if (error != null) {
                Log.e(TAG, TAG + " error: " + error);
            }
            if (payCallback != null) {
                payCallback.Fail();
            }
        }
    };

    /**
     * Posts a purchase request to the vendor applyFromApp path on the next backup host. The
     * listener is stored before the host check, so with an empty host the method returns without
     * calling it.
     */
    public synchronized void cablePurchaseToAcg(String pjNum, String macAdd, String scId, String subscriberId, String customerId, String mobileNum, String packageId, boolean isFree, final ApplyFromAppCallback callback) {
        Log.e(TAG, "AccountServiceDataParser doCablePurchaseToAcg");
        applyCallback = callback;
        String host = nextBackupHost();
        if(host ==null || host.isEmpty() ){
            return;
        }

        String url = host + "/vendor/applyFromApp";
        JSONObject data = new JSONObject();
        try {
            data.put("project_num", pjNum);
            data.put("mac", macAdd);
            data.put("sc_id", scId);
            data.put("subsid", subscriberId);
            data.put("custid", customerId);
            data.put("mobile_num", mobileNum);
            data.put("isFree",isFree);

            // package_ids is a JSON array that holds only the single packageId given.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(packageId);
            data.put("package_ids",jsonArray);

            Log.e(TAG, "doCablePurchaseToAcg data: " + data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply passes through postApplyFromApp's wrapper and then applyFromAppCallback before
        // it reaches the stored listener.
        getInstance().postApplyFromApp(url, data,applyFromAppCallback);
    }


    /**
     * Posts a credit-card payment. The account, device and package fields sit at the top level of
     * the JSON, and the card fields are nested under paidInfo. Like cablePurchaseToAcg, it stores
     * the listener first and returns without calling it when no backup host is set.
     */
    public synchronized void payByCreditCard(String userId, String token, String deviceId, String platform, String proNum, String swVer
            , String packageId, String cardNumber, String cardExpiredDate, String cvc2, String donateInvoice, final PayByCreditCardCallback callback) {
        Log.e(TAG, "AccountServiceDataParser doAcgPayByCreditCard");
        Log.e(TAG, "AccountServiceDataParser doAcgPayByCreditCard clientId:"+userId);
        Log.e(TAG, "AccountServiceDataParser doAcgPayByCreditCard projectNum:"+proNum);
        payCallback = callback;
        String host = nextBackupHost();
        if(host ==null || host.isEmpty() ){
            return;
        }

        // String.replace removes every occurrence of /rpc from the backup host before the payment
        // path is appended. A host that ends in /rpc therefore becomes its base plus
        // /cable/purchase/payByCreditCard.
        String url = host.replace("/rpc","") + "/cable/purchase/payByCreditCard";
        JSONObject data = new JSONObject();
        try {


            data.put("token", token);
            data.put("clientId", userId);
            data.put("deviceId", deviceId);
            data.put("platform", platform);
            data.put("projectNum", proNum);
            data.put("swver", swVer);
            // sessionUid is the digits after the decimal point of a random double, followed by the
            // current epoch milliseconds. Example: 0.4821 at time 1000 gives 48211000.
            data.put("sessionUid", String.valueOf(SESSION_RANDOM.nextDouble()).split("\\.")[1] + new Date().getTime());
            data.put("packageId", packageId);

            JSONObject paidData = new JSONObject();
            paidData.put("cardNumber", cardNumber);
            paidData.put("cardExpiredDate", cardExpiredDate);
            paidData.put("cvc2", cvc2);
            paidData.put("donateInvoice", donateInvoice);

            data.put("paidInfo", paidData);

            Log.e(TAG, "doAcgPayByCreditCard data ready");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply passes through postPayByCreditCard's wrapper and then payByCreditCardCallback
        // before it reaches the stored listener.
        getInstance().postPayByCreditCard(url, data,payByCreditCardCallback);
    }

    /**
     * Asks the next backup host for the headend of a device and account through the JSON-RPC
     * method getHeadendId. The checks run in order: host, then swver and platform (parameter
     * error), then device id (network error). projectNum and accountId are sent without checks.
     */
    public void getAccountHeadendId(String aDeviceId, String projectNum, String swver , String platform , String accountId, DataCallback dataCallback){
        Log.e(TAG,"getAccountHeadendId deviceId= "+aDeviceId);
        String host = nextBackupHost();
        Log.e(TAG,"getAccountHeadendId getHeadendId 1");
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        Log.e(TAG,"getAccountHeadendId getHeadendId 2");
        if(swver == null || swver.equals("") || platform == null || platform.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        Log.e(TAG,"getAccountHeadendId getHeadendId 3");
        if(aDeviceId == null || aDeviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }
        Log.e(TAG,"getAccountHeadendId getHeadendId start");
        String method =  "getHeadendId";
        JSONObject params = new JSONObject();
        try{
            params.put("device_id",aDeviceId);
            params.put("project_num",projectNum);
            params.put("swver",swver);
            params.put("platform",platform);
            params.put("client_id", accountId);

            GetHeadend getTftUserToken = new GetHeadend();
            // Wrapper that turns a reply with a null headend or an empty headend_id into the
            // unknown error. The caller's Success therefore runs only with a usable id.
            DataCallback getTftUserTokenCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    Log.e(TAG, "getAccountHeadendId Success");
                    Headend headend = ((GetHeadend)data.getData()).headend;
                    if (headend == null||headend.headend_id == null||headend.headend_id.equalsIgnoreCase("")) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }
                    Log.e(TAG, "getAccountHeadendId Success callback");
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    Log.e(TAG, "getAccountHeadendId Fail");
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, getTftUserToken, getTftUserTokenCallback);

        }catch (JSONException e) {
            Log.e(TAG,"getAccountHeadendId JSONException Fail");
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }else
            {Log.e(TAG,"getAccountHeadendId JSONException Fail but dataCallback is null");}
        }catch (Exception e) {
            // Any other exception while building or sending is mapped to the unknown error instead
            // of propagating to the caller.
            Log.e(TAG,"getAccountHeadendId Exception Fail");
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
            }else
            {Log.e(TAG,"getAccountHeadendId Exception Fail but dataCallback is null");}
        }
    }
    /**
     * Sends the default deviceId, projectNum, swver and platform fields. setConfig must have run,
     * and the device id comes from setHosts or a later saveAccount.
     */
    public void getAccountHeadendIdWithDefaults(String accountId, DataCallback callback){
        Log.e(TAG,"getAccountHeadendIdUseDefaultParam accountId= "+accountId);
        getAccountHeadendId(deviceId, projectNum, swver, platform, accountId,callback);
    }


    /**
     * Needs only a host and a mobile number; no device id is sent or checked.
     */
    public void getAccountStatus(String mobile, DataCallback dataCallback){
        String host = nextHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(mobile == null || mobile.equals("") ){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }

        String method = "AccountService.AccountStatus";
        JSONObject params = new JSONObject();
        try{
            params.put("MobileNumber", mobile);
            GetAccountStatus getAccountStatus = new GetAccountStatus();
            // The mobile is also set on the GetAccountStatus object that parses the reply, as well
            // as in the request params.
            getAccountStatus.mobileNumber = mobile;
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, getAccountStatus, dataCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

    /**
     * Sends params as an HTTPS JSON POST to url and parses the reply with DoPayByCreditCard. The
     * wrapper turns a reply without payByCreditCard into the unknown error. An empty url gives the
     * system error, and an exception while starting the request gives the network-exception error.
     */
    public void postPayByCreditCard(String url, JSONObject params, DataCallback dataCallback){
        if(url == null || url.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        try{
            DoPayByCreditCard doPayByCreditCard = new DoPayByCreditCard();
            DataCallback getPayCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    Log.e(TAG, "DoPayByCreditCard Success");
                    PayByCreditCard payByCreditCard = ((DoPayByCreditCard)data.getData()).payByCreditCard;
                    if (payByCreditCard == null) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }
                    Log.e(TAG, "DoPayByCreditCard Success callback");
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    Log.e(TAG, "DoPayByCreditCard Fail");
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.doHttpsPostJson(url, params, doPayByCreditCard, null, getPayCallback);
        }catch (Exception e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_EXCEPTION, CODE_NETWORK_EXCEPTION));
            }
        }
    }

    /**
     * Same flow as postPayByCreditCard, but it parses with DoApplyFromApp and requires a non-null
     * applyFromApp in the reply.
     */
    public void postApplyFromApp(String url, JSONObject params, DataCallback dataCallback){
        if(url == null || url.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        try{
            DoApplyFromApp doApplyFromApp = new DoApplyFromApp();
            DataCallback getApplyCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    Log.e(TAG, "DoApplyFromApp Success");
                    ApplyFromApp applyFromApp = ((DoApplyFromApp)data.getData()).applyFromApp;
                    if (applyFromApp == null) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }
                    Log.e(TAG, "DoApplyFromApp Success callback");
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    Log.e(TAG, "DoApplyFromApp Fail");
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.doHttpsPostJson(url, params, doApplyFromApp, null, getApplyCallback);
        }catch (Exception e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_EXCEPTION, CODE_NETWORK_EXCEPTION));
            }
        }
    }


    /**
     * Calls JSON-RPC getBeforeLoginInfo on the next backup host; checkLoginStatus uses it. The
     * check order matches getAccountHeadendId, and projectNum is sent without a check.
     */
    public void getBeforeLoginInfo(String aDeviceId, String projectNum, String swver , String platform , DataCallback dataCallback){
        String host = nextBackupHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(swver == null || swver.equals("") || platform == null || platform.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(aDeviceId == null || aDeviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }
        String method =  "getBeforeLoginInfo";

        JSONObject params = new JSONObject();
        try{
            params.put("device_id",aDeviceId);
            params.put("project_num",projectNum);
            params.put("swver",swver);
            params.put("platform",platform);

            GetBeforeLoginInfo getBeforeLoginInfo = new GetBeforeLoginInfo();
            // Wrapper that fails with the unknown error when the reply has no beforeLoginInfo. The
            // caller's Success runs only when that object is present.
            DataCallback getTftUserTokenCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    Log.e(TAG, "getBeforeLoginInfo Success");
                    BeforeLoginInfo beforeLoginInfo = ((GetBeforeLoginInfo)data.getData()).beforeLoginInfo;
                    if (beforeLoginInfo == null) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }
                    Log.e(TAG, "getBeforeLoginInfo Success callback");
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    Log.e(TAG, "getBeforeLoginInfo Fail");
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, getBeforeLoginInfo, getTftUserTokenCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

    /**
     * Checks three inputs but sends only url. INDEX and deviceId are checked for non-empty values
     * (parameter and network error) and are not used otherwise. The HTTP GET reply is parsed by
     * GetBuyOrNotMessage.
     */
    public void fetchBuyOrNotMessage(final String url, final String deviceId, final String INDEX, DataCallback dataCallback)
    {

        if(url == null || url.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(INDEX == null || INDEX.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(deviceId == null || deviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }
        try{
            GetBuyOrNotMessage getBuyOrNotMessage = new GetBuyOrNotMessage();
            // Both the message object and its entities list must be non-null before the caller's
            // Success runs. If either is missing, the result is the unknown error.
            DataCallback getByOrNotMessageCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    Log.e(TAG, "GetBuyOrNotMessage Success");
                    BuyOrNotMessage buyOrNotMessage = ((GetBuyOrNotMessage)data.getData()).buyOrNotMessage;
                    if (buyOrNotMessage == null) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }
                    if(buyOrNotMessage.entities == null) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }

                    Log.e(TAG, "GetBuyOrNotMessage Success callback");
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    Log.e(TAG, "GetBuyOrNotMessage Fail");
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };
            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.doHttpGetDefault(url, getBuyOrNotMessage, getByOrNotMessageCallback);
        }catch (Exception e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_EXCEPTION, CODE_NETWORK_EXCEPTION));
            }
        }
    }

    /**
     *  Logs in through AccountService.Login; the result only counts as a success
     *  when it carries an account with a token.
     */
    public void login(String user, String pass, String deviceId, String swver, DataCallback dataCallback){
        String host = nextHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        // User and password are required together and share the parameter error. The device id is
        // checked after them.
        if(user == null || user.equals("") || pass == null || pass.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(deviceId == null || deviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }

        String method = "AccountService.Login";

        JSONObject params = new JSONObject();
        try{
            params.put("User", user);
            params.put("Pass", pass);
            params.put("DeviceId", deviceId);
            params.put("Swver", swver);
            // ModelInfo comes from DeviceInfo.getDeviceSummary, not from an argument. In
            // confirmMobileNumber the caller supplies it instead.
            params.put("ModelInfo", DeviceInfo.getDeviceSummary());

            DoLogin doLogin = new DoLogin(user);
            DataCallback doLoginCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    Account account = ((DoLogin)data.getData()).account;
                    if (account == null || account.getToken() == null || account.getToken().equals("")) {
                        Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_UNKNOWN_ERROR, CODE_UNKNOWN_ERROR));
                        return;
                    }
                    // fall back to the device id used for the login
                    if (account.getDeviceId() == null || account.getDeviceId().equalsIgnoreCase(""))
                        account.setDeviceId(deviceId);
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };

            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, doLogin, doLoginCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }


    /**
     * Calls AccountService.Register. The mobile number and device id are required, and the
     * customer details are sent as a nested CustomerInformation object.
     */
    public void registerAccount(String mobile, String deviceId, String swver , CustomerInformation customerInformation, DataCallback dataCallback){
        String host = nextHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(mobile == null || mobile.equals("") ){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(deviceId == null || deviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }

        String method = "AccountService.Register";

        JSONObject params = new JSONObject();
        try{
            params.put("MobileNumber", mobile);
            params.put("DeviceId", deviceId);
            params.put("Swver",swver);
            JSONObject customerInformationObject = new JSONObject();
            // A null customerInformation is replaced by a new default object, so the nested object
            // is still sent.
            if(customerInformation==null)
                customerInformation = new CustomerInformation();
            // org.json's put removes the key when the value is null, so any null field is left out
            // of the nested object.
            customerInformationObject.put("EmailAddress",customerInformation.EmailAddress);
            customerInformationObject.put("MailingAddress",customerInformation.MailingAddress);
            customerInformationObject.put("AltPhone",customerInformation.AltPhone);
            customerInformationObject.put("Password",customerInformation.Password);
            customerInformationObject.put("PostalCode",customerInformation.PostalCode);
            customerInformationObject.put("RealName",customerInformation.RealName);
            customerInformationObject.put("Sex",customerInformation.Sex);
            customerInformationObject.put("BirthYear",customerInformation.BirthYear);

            params.put("CustomerInformation",customerInformationObject);

            Log.b(TAG, "AccountServiceDataParser params MobileNumber : "+mobile);

            DoRegister doRegister = new DoRegister();

            ApiConnection apiConnection = ApiConnection.getInstance();
            // The caller's dataCallback receives the DoRegister result directly, with no wrapper
            // checking its content.
            apiConnection.sendJsonRpc(host, method, params, doRegister, dataCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }


    /**
     * Rebuilds the Account that saveAccount stored. A null context, no saved string (including
     * after logout) or unparsable JSON all give null.
     */
    public Account loadAccountFromPrefs(Context context){
        if( context == null){
            return null;
        }
        SharedPreferences sharedPref = context.getSharedPreferences(ACCOUNT_INFO, 0);
        String jsonString = sharedPref.getString(ACCOUNT_INFO, "");//如果拿不到東西 回傳""
        if(jsonString == null || jsonString.equals("") ){
           Log.c(TAG, "AccountServiceDataParser sharedPreference load fail") ;
            return  null;
        }

        try {
            String accountId = "";
            String token = "";
            String mobileNumber = "";
            String deviceId = "";
            String deviceIdForGetBeforeLogin = "";
            int autoLogin = 0;

            // optString returns an empty string for a missing key and optInt returns 0 for a
            // missing AcgAutoLogin, so partial JSON still parses. An account is built only when
            // the account id and token are both non-empty.
            JSONObject object = new JSONObject(jsonString);
            mobileNumber = object.optString("MobileNumber");
            accountId  = object.optString("AccountId");
            deviceId = object.optString("DeviceId");
            token  = object.optString("Token");
            autoLogin  = object.optInt("AcgAutoLogin", 0);
            deviceIdForGetBeforeLogin  = object.optString("AcgDeviceIdForLogin");

            if(accountId!=null && !accountId.equals("") && token!=null && !token.equals("")){
                Account account = new Account();
                account.setAccountId(accountId);
                account.setToken(token);
                account.setMobileNumber(mobileNumber);
                account.setAutoLogin(autoLogin);
                if(deviceIdForGetBeforeLogin!=null && !deviceIdForGetBeforeLogin.equalsIgnoreCase(""))
                    account.setDeviceIdForGetBeforeLogin(deviceIdForGetBeforeLogin);

                if(deviceId!=null && !deviceId.equalsIgnoreCase(""))
                    account.setDeviceId(deviceId);

                return account;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same AccountService.Register call as registerAccount, plus a Passcode field. The passcode is
     * sent without a check, and the nested customer object has no BirthYear.
     */
    public void registerAccountWithPasscode(String mobile, String passcode , String deviceId, String swver , CustomerInformation customerInformation, DataCallback dataCallback){
        String host = nextHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(mobile == null || mobile.equals("") ){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(deviceId == null || deviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }

        String method = "AccountService.Register";

        JSONObject params = new JSONObject();
        try{
            params.put("MobileNumber", mobile);
            params.put("Passcode",passcode);
            params.put("DeviceId",deviceId);
            params.put("Swver",swver);
            JSONObject customerInformationObject = new JSONObject();
            if(customerInformation==null)
                customerInformation = new CustomerInformation();
            customerInformationObject.put("EmailAddress",customerInformation.EmailAddress);
            customerInformationObject.put("MailingAddress",customerInformation.MailingAddress);
            customerInformationObject.put("AltPhone",customerInformation.AltPhone);
            customerInformationObject.put("Password",customerInformation.Password);
            customerInformationObject.put("PostalCode",customerInformation.PostalCode);
            customerInformationObject.put("RealName",customerInformation.RealName);
            customerInformationObject.put("Sex",customerInformation.Sex);

            params.put("CustomerInformation",customerInformationObject);

            Log.b(TAG, "AccountServiceDataParser params MobileNumber : "+mobile);

            DoRegister doRegister = new DoRegister();

            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, doRegister, dataCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

    /**
     * Builds a display form of the account's mobile number or email. For an email it keeps the
     * part up to and including @, inserts *** after its third character and drops the domain, so
     * abcdef@host gives abc***def@. A number longer than 8 characters keeps its first two
     * characters, five stars and characters 7 to 9, so 0123456789 gives 01*****789. An email whose
     * local part is shorter than three characters, a number of 8 or fewer characters, a null
     * number or a null account all give an empty string.
     */
    public String maskMobileNumber(Account account ){
        if(account == null){
            return "";
        }
        Log.e(TAG, " AccountId : " + account.getAccountId());
        Log.e(TAG, " MobileNumber " + account.getMobileNumber());
        //show, mobile number mask
        String mobileNumber = account.getMobileNumber();
        String showMobileNumber = "";

        boolean isEmail = mobileNumber != null && mobileNumber.contains("@");
        try {
            if (isEmail) {

                String subfix = mobileNumber.substring(0, mobileNumber.indexOf("@") + 1);
                if (subfix != null && subfix.length() > 3) {
                    showMobileNumber = subfix.substring(0, 3) + "***" + subfix.substring(3);
                }
            } else if (mobileNumber.length() > 8) {
                showMobileNumber = mobileNumber.substring(0, 2) + "*****" + mobileNumber.substring(7, Math.min(10, mobileNumber.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showMobileNumber;
    }

    /**
     * Requests a login QR code. puid counts as the required parameter and qrcodeDeviceId as the
     * device id; platform and swver are not checked. The wrapper passes Success and Fail straight
     * through without checking the content.
     */
    public void getLoginQRCode(String qrcodeDeviceId, String puid, String platform , String swver, DataCallback dataCallback){
        String host = nextHost();
        if(host == null || host.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_SYSTEM_ERROR, CODE_SYSTEM_ERROR));
            return;
        }
        if(puid == null || puid.equals("") ){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_PARAM_ERROR, CODE_PARAM_ERROR));
            return;
        }
        if(qrcodeDeviceId == null || qrcodeDeviceId.equals("")){
            if(dataCallback != null)
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_NETWORK_ERROR, CODE_NETWORK_ERROR));
            return;
        }

        String method = "AccountService.GetLoginQRCode";

        JSONObject params = new JSONObject();
        try{
            params.put("qrcode_device_id",qrcodeDeviceId);
            params.put("puid",puid);
            params.put("platform",platform);
            params.put("swver",swver);
            Log.e(TAG, params.toString());

            GetLoginQRCode getLoginQRCode = new GetLoginQRCode();

            DataCallback getLoginQRCodeCallback = new DataCallback() {
                @Override
                public void Success(DataObject data) {
                    if (dataCallback != null)
                        dataCallback.Success(data);
                }
                @Override
                public void Fail(ServiceError error) {
                    if(dataCallback != null)
                        dataCallback.Fail(error);
                }
            };

            ApiConnection apiConnection = ApiConnection.getInstance();
            apiConnection.sendJsonRpc(host, method, params, getLoginQRCode, getLoginQRCodeCallback);

        }catch (JSONException e) {
            e.printStackTrace();
            if(dataCallback != null){
                dataCallback.Fail(new ServiceError(AccountServiceDataParser.class, 0, MSG_DATA_DECODE_ERROR, CODE_DATA_DECODE_ERROR));
            }
        }
    }

}
