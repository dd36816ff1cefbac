package com.normedex.lib.thirdparty.bandott;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.normedex.lib.data.bandott.BandottUserInfo;

/**
 * Single shared instance holding user info read from a content provider.
 */
public class BandottHandler {
    private static final String TAG = "BandottHandler";

    private static BandottHandler instance = null;

    private Context mContext = null;

    private BandottUserInfo mBandottUserInfo = null;

    public static BandottHandler getInstance() {
        if (instance == null) {
            instance = new BandottHandler();
        }
        return instance;
    }

    private void resetBandottUserInfo() {
        if (mBandottUserInfo != null) {
            mBandottUserInfo.release();
            mBandottUserInfo = null;
        }
        mBandottUserInfo = new BandottUserInfo();
    }

    public BandottUserInfo getBandottUserInfo() {
        // Null until init() has run at least once.
        return mBandottUserInfo;
    }

    public void init(Context context) {
        String[] projection = new String[] { "user_id", "token",
                "device_code", "phone" };
        Uri loginInfoUri = Uri.parse("content://com.instudio.user_info/login_info");
        Cursor cursor = context.getContentResolver().query(loginInfoUri, projection,
                null, null, null);
        // Reset runs before the null check, so a null cursor still leaves an empty, non-null info
        // object.
        resetBandottUserInfo();
        if (cursor != null) {
            try {
                // Every row overwrites the same fields, so the last row wins.
                while (cursor.moveToNext()) {
                    mBandottUserInfo.setUserId(cursor.getString(cursor
                            .getColumnIndex("user_id")));
                    mBandottUserInfo.setToken(cursor.getString(cursor
                            .getColumnIndex("token")));
                    mBandottUserInfo.setDeviceCode(cursor.getString(cursor
                            .getColumnIndex("device_code")));
                    mBandottUserInfo.setPhone(cursor.getString(cursor
                            .getColumnIndex("phone")));
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
