/*
 * Reads a whole text file into a String through a lazily created shared instance. A bare name with
 * no "/" is prefixed with basePath, and anything containing "/" is used as given. A missing file
 * or a read error yields null, while an empty file yields an empty string.
 */
package app.net;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * 可以讀取系統的 /etc/hosts 等文字檔<br>
 */

public class TextFileReader {

    static private TextFileReader instance = null;
    private String basePath = "";

    public static TextFileReader getInstance() {
        if (instance == null) {
            instance = new TextFileReader();
        }
        return instance;
    }

    /**
     * A "/" anywhere in the string, not only at the start, makes the argument a path.
     */
    private boolean isFileName(String name) {
        if (name.contains("/"))
            return false;
        else
            return true;
    }

    /**
     * 讀出指定路徑檔名的文字檔
     */
    public String readFile(String path) {
        StringBuffer fileData = null;
        if (isFileName(path)) {
            path = basePath + path;
        }
        fileData = new StringBuffer(1000);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path),8192);
        } catch (FileNotFoundException e1) {
            // Only a file that cannot be opened returns null here; no reader was created, so
            // nothing needs closing.
            return null;
        }
        char[] buf = new char[1024];
        int numRead = 0;
        try {
            // Reads chunks of up to 1024 chars until end of stream. FileReader decodes with the
            // platform default charset.
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Close failures are only printed, so data already read is still returned.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileData.toString();
    }
}
