/*
 * Answers, through a read-only content provider, whether LoginControllerActivity reports the
 * stored old-user flag as set. Every query gets a single-row cursor with one is_old_user column;
 * the write methods change nothing.
 */
package com.normedex.login.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.normedex.login.LoginControllerActivity;

public class CheckOldLiTVUserProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int CHECK_OLD_LITV_USER = 1;
    private static final String CHECK_OLD_LITV_USER_PATH = "is_old_user";
    private static final String CHECK_OLD_LITV_USER_AUTHORITY = "com.normedex.login.authorities.CheckOldLiTVUser";

    static{
        // Registers the is_old_user path, though query below answers without consulting the
        // matcher, so every URI routed here gets the same reply.
        uriMatcher.addURI(CHECK_OLD_LITV_USER_AUTHORITY, CHECK_OLD_LITV_USER_PATH, CHECK_OLD_LITV_USER);
    }
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any flag value other than 1 is turned into 0, so callers only ever see 0 or 1.
        int isOldUser = LoginControllerActivity.getOldUserFlag(getContext()) == 1 ? 1 : 0;
        String[] columns = {CHECK_OLD_LITV_USER_PATH};
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] values = {isOldUser};
        cursor.addRow(values);
        return cursor;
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
