/*
 * Exposes the signed-in account to other components through a read-only content provider. A query
 * on the account_info path returns the account held by AccountSession. When the session is empty,
 * it first rebuilds the account from a JSON string in private SharedPreferences and stores it back
 * into the session, so later queries skip the disk read. Insert, update, delete and getType change
 * nothing and return null or 0.
 */
package com.normedex.login.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.account2.AccountSession;

import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match code that uriMatcher returns for the account_info path; query compares against it, and
     * any other URI gets null.
     */
    private static final int GET_ACCOUNT_INFO = 661913731;
    private static final String GET_ACCOUNT_INFO_PATH = "account_info";
    private static final String GET_ACCOUNT_INFO_AUTHORITY = "com.normedex.login.authorities.GetAccountInfo";

    static{
        uriMatcher.addURI(GET_ACCOUNT_INFO_AUTHORITY, GET_ACCOUNT_INFO_PATH, GET_ACCOUNT_INFO);
    }
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == GET_ACCOUNT_INFO) {
            Account account = AccountSession.getInstance().getAccount();
            if(account == null){
                // The preferences file and the key inside it both reuse the path name. A missing
                // key yields the empty default, which only logs a warning and leaves the account
                // null.
                SharedPreferences preferences = getContext().getSharedPreferences(GET_ACCOUNT_INFO_PATH, Context.MODE_PRIVATE);
                String jsonStr = preferences.getString(GET_ACCOUNT_INFO_PATH, "");
                if(jsonStr == null || jsonStr.equals("")) {
                    Log.warn("AccountProvider", "AccountProvider sharedPreference load fail");
                }else{
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonStr);
                        // optString and optInt do not throw on missing keys: absent strings come
                        // back empty, and a missing AcgAutoLogin becomes 0.
                        String mobileNumber = json.optString("MobileNumber");
                        String accountId = json.optString("AccountId");
                        String deviceId = json.optString("DeviceId");
                        String token = json.optString("Token");
                        int autoLogin = json.optInt("AcgAutoLogin", 0);
                        // An account is rebuilt only when both AccountId and Token are non-empty.
                        // For example, JSON with an AccountId but no Token clears the session
                        // instead, and the query returns null.
                        if(accountId != null && !accountId.equals("") && token != null && !token.equals("")) {
                            account = new Account();
                            account.setAccountId(accountId);
                            account.setToken(token);
                            account.setMobileNumber(mobileNumber);
                            account.setDeviceId(deviceId);
                            account.setAutoLogin(autoLogin);
                            AccountSession.getInstance().setAccount(account);
                        }else{
                            AccountSession.getInstance().setAccount(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (account != null) {
                // One-row cursor. The auto-login value is restored into the session but is not one
                // of the returned columns.
                String[] columns = {"account", "token", "mobile_number", "device_id"};
                MatrixCursor cursor = new MatrixCursor(columns);
                Object[] values = {account.getAccountId(), account.getToken(), account.getMobileNumber(), account.getDeviceId()};
                cursor.addRow(values);
                return cursor;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
