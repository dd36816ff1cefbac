/*
 * Manages a prebuilt SQLite file named epg.db in the app's databases directory, together with a
 * .bak copy used to restore it. Construction copies the main file into the backup only when no
 * backup exists yet. checkDataBase probes the channel_lineup table, and if opening or querying
 * throws, it closes the helper and calls resetDatabase to overwrite the main file from the backup.
 * updateBackup refreshes the backup from the current main file. The open callbacks create no
 * schema, so the tables must already be in the file.
 */
package app.epg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so every instance shares the path set by the latest constructor call, and the file
     * helpers below rely on it being set first.
     */
    private static String dbPath = "";
    private final Context context;
    private SQLiteDatabase db;

    public DataBaseHelper(Context context) {
        super(context, "epg.db", null, 1);
        dbPath = context.getApplicationInfo().dataDir + "/databases/";
        this.context = context;

        createBackupIfMissing();
    }

    /**
     * 確認檔案是否存在 (Exists)
     */
    public static boolean fileExists(String path) {
        try {
            File f = new File(path);
            return f.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks until read returns no more data, and the nested finally blocks
     * close the output and then the input even when a read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    public static boolean deleteFile(String file_path) {
        try {
            File file = new File(file_path);
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void createBackupIfMissing() {

        // An existing backup is never overwritten here, so it keeps the first copy until
        // updateBackup replaces it.
        if (!fileExists(dbPath + "epg.db" + ".bak")) {

            if (fileExists(dbPath + "epg.db")) {
                try {
                    // 複製主檔案到備份檔案
                    copyFile(new File(dbPath + "epg.db"), new File(dbPath + "epg.db" + ".bak"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void resetDatabase() {
        Log.b("DataBaseHelper", "DataBaseHelper resetDatabase");
        try {

            // 刪除主檔案
            if (fileExists(dbPath + "epg.db")) {
                deleteFile(dbPath + "epg.db");
            }

            // 以備份檔案，重置主檔案
            copyFile(new File(dbPath + "epg.db" + ".bak"), new File(dbPath + "epg.db"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean checkDataBase() {

        File database_file = new File(dbPath + "epg.db");
        boolean isExsit = database_file.exists();
        boolean isQueryOk = false;
        // Returns false without opening anything when the file is missing.
        if (isExsit) {
            try {
                SQLiteDatabase db = getWritableDatabase();

                Cursor lineupCursor = db.query("channel_lineup",
                        new String[]{"id", "station_id", "name", "logo_tv", "logo_mobile", "category", "channel_id",
                        "cdn", "is_HD"}, null, null, null,
                        null, "channel_id" + " ASC");
                if (lineupCursor == null) {
                    Log.e("DataBaseHelper", "checkDataBase lineupCursor == null");
                } else {
                    int columNumber = lineupCursor.getColumnCount();
                    // Success only needs the query to return a cursor with columns, and the row
                    // count is not checked.
                    if (columNumber > 0) {
                        isQueryOk = true;
                        Log.e("DataBaseHelper", "checkDataBase colunmCount > 0");
                    } else {
                        Log.e("DataBaseHelper", "checkDataBase colunmCount <= 0");
                    }
                    lineupCursor.close();
                }

                if (db.isOpen()) {
                    db.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The helper's open database is closed before the file is replaced.
                close();
                resetDatabase();
            }
        }

        Log.b("DataBaseHelper", "DataBaseHelper check databases, isExsit : " + isExsit + ", isQueryOk : " + isQueryOk);
        return isQueryOk;
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    /**
     * 以主檔案更新備份檔案
     */
    public void updateBackup() {
        try {

            // 刪除備份檔案
            if (fileExists(dbPath + "epg.db" + ".bak")) {
                deleteFile(dbPath + "epg.db" + ".bak");
            }

            // 複製主檔至備份檔
            copyFile(new File(dbPath + "epg.db"), new File(dbPath + "epg.db" + ".bak"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.b("DataBaseHelper", "DataBaseHelper onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.b("DataBaseHelper", "DataBaseHelper onUpgrade");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {        
        // Write-ahead logging is turned on only for API level 28 and above, before the base
        // class's own onOpen handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.enableWriteAheadLogging();
        }
        super.onOpen(db);
    }

}
