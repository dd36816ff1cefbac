/*
 * Reads and changes rows of the Android TV provider's Watch Next table through the
 * ContentResolver. queryCursor loads every row with the four PROJECTION columns, and the scanning
 * methods walk that cursor with do-while loops. getById and getByProviderId return the open cursor
 * left on the matching row, so the caller must close it; on no match they close it and return
 * null. deleteById, update and insert work on a single row through its program URI.
 */
package app.watchnext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;

class WatchNextProviderHelper {
    private static final String TAG = "e";
    // column indexes used below: 0 id, 1 internal provider id, 2 browsable
    protected static final String[] PROJECTION = new String[]{
            "_id",
            "internal_provider_id",
            "browsable",
            "last_engagement_time_utc_millis",
    };

    /**
     * Returns null for a null context or a null provider result; otherwise it returns a cursor
     * over all rows, with no filter or sort order.
     */
    private Cursor queryCursor(Context _context) {
        if (_context == null) {
            return null;
        }
        ContentResolver resolver = _context.getContentResolver();
        Cursor cursor = resolver.query(TvContractCompat.WatchNextPrograms.CONTENT_URI, PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The result of moveToFirst is ignored. On an empty table the cursor has no current row,
        // and the first column read throws; every caller catches that throw or reads through
        // readId.
        cursor.moveToFirst();
        return cursor;
    }

    public void deleteAll(Context _context) {
        Cursor cursor = queryCursor(_context);
        if (cursor == null) {
            return;
        }
        // Deletes one row per loop. On an empty table readId returns -1, so nothing is deleted and
        // the cursor is closed.
        do {
            long watchNextProgramId = readId(cursor);
            if (watchNextProgramId != -1) {
                deleteById(_context, watchNextProgramId);
            }
        } while (cursor.moveToNext());
        cursor.close();
    }

    public boolean deleteByProviderIdPrefix(Context _context, String prefix) {

        final String METHOD_NAME = " deleteByProviderIdPrefix";
        if (_context == null) {
            Log.c(TAG, METHOD_NAME + " " + prefix + ", fail, context is null");
            return false;
        }

        Log.b(TAG, METHOD_NAME + ", prefix = " + prefix);

        // If queryCursor returns null, the first cursor call throws inside the try and the method
        // returns false. The finally block closes any cursor that is not null.
        Cursor cursor = queryCursor(_context);
        List<Long> deleteWatchNextProgramIds = new ArrayList<>();

        try {
            do {
                if (cursor.isNull(1)) {
                    Log.j(TAG, METHOD_NAME + ", cursor no provider id, skip");
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still move the cursor forward.
                    continue;
                }
                long watchNextProgramId = readId(cursor);
                if (watchNextProgramId == -1) {
                    Log.j(TAG, METHOD_NAME + ", watchNextProgramId not found");
                    continue;
                }

                String providerId = cursor.getString(1);
                if (providerId != null && !providerId.isEmpty()) {
                    // The prefix match is case-sensitive. Matching ids are collected during the
                    // scan and deleted only after it ends.
                    if (providerId.startsWith(prefix)) {
                        Log.b(TAG, METHOD_NAME + ", detect on delete prefix, real provider id = " + providerId + ", target prefix = " + prefix);
                        deleteWatchNextProgramIds.add(watchNextProgramId);
                    } else {
                        Log.j(TAG, METHOD_NAME + ", provider id not match, real provider id = " + providerId + ", target prefix = " + prefix);
                    }
                } else {
                    Log.j(TAG, METHOD_NAME + ", provider id is null or empty, providerId = " + providerId);
                }

            } while (cursor.moveToNext());

            boolean rtnVal = false;

            if (deleteWatchNextProgramIds.size() == 0) {
                Log.c(TAG, METHOD_NAME + " prefix query not found, target prefix = " + prefix);
                return rtnVal;
            } else {
                for (Long deleteWatchNextProgramId : deleteWatchNextProgramIds) {
                    // rtnVal keeps only the result of the last delete. For example, with three
                    // matches where only the last delete fails, the method returns false although
                    // two rows were removed.
                    rtnVal = deleteById(_context, deleteWatchNextProgramId);
                }
                Log.b(TAG, METHOD_NAME + ", delete prefix complete, rtnVal = " + rtnVal);
                return rtnVal;
            }

        } catch (Exception e) {
            Log.c(TAG, METHOD_NAME + " exception e : " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public boolean deleteById(Context _context, long onWatchNextProgramId) {
        // -1 is the value readId returns when it cannot read an id, so it is rejected before any
        // provider call. The method returns true only when at least one row was deleted.
        if (onWatchNextProgramId == -1) {
            return false;
        }
        Uri watchNextProgramUri = TvContractCompat.buildWatchNextProgramUri(onWatchNextProgramId);
        ContentResolver resolver = _context.getContentResolver();
        int deleted = resolver.delete(watchNextProgramUri, null, null);
        if (deleted < 1) {
            return false;
        }
        return true;
    }

    public String getProviderId(Cursor cursor) {
        return cursor.getString(1);
    }

    /**
     * Scans in order for the row whose _id equals the given id, and returns the cursor still on
     * that row. If a read throws, for example on an empty table, the cursor is closed and null is
     * returned.
     */
    public Cursor getById(Context _context, long onWatchNextProgramId) {
        Cursor cursor = queryCursor(_context);
        if (cursor == null) {
            Log.e(TAG, " getWatchNextProgramById cursor is null");
            return null;
        }
        try {
            do {
                long scanWatchNextProgramId = cursor.getLong(0);
                if (scanWatchNextProgramId == onWatchNextProgramId) {
                    Log.b(TAG, " getWatchNextProgramById onWatchNextProgramId = " + onWatchNextProgramId);
                    String scanProviderId = cursor.getString(1);
                    int browsable = cursor.getInt(2);
                    Log.e(TAG, " getWatchNextProgramById provider id = " + scanProviderId + ", browsable = " + browsable);
                    return cursor;
                } else {
                    continue;
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Log.c(TAG, " onSystemReceiveAdd exception e : " + e.getMessage());
            e.printStackTrace();
            cursor.close();
            return null;
        }
        cursor.close();
        return null;
    }

    /**
     * Works like getById but compares column 1 with exact equals. A null or empty target returns
     * null before any query, and rows with a null provider id are skipped.
     */
    public Cursor getByProviderId(Context _context, String targetProviderId) {
        if (targetProviderId == null || targetProviderId.equals("")) {
            Log.e(TAG, " getWatchNextProgramByProviderId targetProvider = " + targetProviderId);
            return null;
        }
        Cursor cursor = queryCursor(_context);
        if (cursor == null) {
            Log.e(TAG, " getWatchNextProgramByProviderId targetProviderId = " + targetProviderId + ", cursor is null");
            return null;
        }
        try {
            do {
                if (cursor.isNull(1)) {
                    continue;
                }
                String scanProviderId = cursor.getString(1);
                if (!targetProviderId.equals(scanProviderId)) {
                    int browsable = cursor.getInt(2);
                    Log.e(TAG, " getWatchNextProgramById scanProviderId = " + scanProviderId + ", targetProviderId = " + targetProviderId + ", browsable = " + browsable);
                } else {
                    Log.b(TAG, "getWatchNextProgramById targetProviderId = " + targetProviderId + " finded");
                    return cursor;
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Log.c(TAG, " onSystemReceiveAdd exception e : " + e.getMessage());
            e.printStackTrace();
            cursor.close();
            return null;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns -1 for a null cursor, or when reading column 0 fails, such as on a cursor with no
     * current row.
     */
    public long readId(Cursor cursor) {
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.getLong(0);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The returned row URI is only logged, so the caller learns neither the new id nor whether the
     * insert returned a URI.
     */
    public void insert(Context _context, WatchNextProgram.Builder wnpBuilder) {
        ContentValues wnpContentValue = wnpBuilder.build().toContentValues();
        ContentResolver cr = _context.getContentResolver();
        Uri watchNextProgramUri = cr.insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, wnpContentValue);
        Log.c(TAG, " insert watchNextProgramUri = " + watchNextProgramUri + ", " + wnpContentValue);
    }

    /**
     * Needs a cursor on a row, such as one from getById. It is true only when column 2 holds
     * exactly 1.
     */
    public boolean isBrowsable(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        return cursor.getInt(2) == 1;
    }

    /**
     * Writes all values from the builder into the row addressed by the id, and returns true when
     * at least one row changed.
     */
    public boolean update(Context _context, long watchNextProgramId, WatchNextProgram.Builder wnpBuilder) {
        Uri watchNextProgramUri = TvContractCompat.buildWatchNextProgramUri(watchNextProgramId);
        ContentResolver cr = _context.getContentResolver();
        ContentValues wnpContentValue = wnpBuilder.build().toContentValues();
        int affectedRow = cr.update(watchNextProgramUri, wnpContentValue, null, null);
        return affectedRow >= 1;
    }


}
