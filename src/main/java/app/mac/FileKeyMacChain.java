/*
 * Reads a MAC synchronously from sysfs key files, but only for two listed brand|model values.
 * readAmlKey appends the same version and key-name values that AmlKeyChain writes through the
 * shell. It then reads the first line of key_read, decodes it from hex to text with decodeHex and
 * normalizes it. resolveMac and loadAsync both accept the result only when isValidMac passes, and
 * otherwise move on to the next element. In resolveMac a saved "eth0" value takes priority.
 */
package app.mac;

import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

class FileKeyMacChain extends MacChain {

    private String readKeyFile(String filename) {

        String clsName = "MacChainLTMHM00";
        Log.i(clsName, "=========read_key = " + filename);
        String key = null;

        File file = new File(filename);
        // A missing file gives null, which normalizeMac turns into "" and isValidMac then rejects.
        if (!file.exists()) return null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filename));
            // Only the first line is used; on an empty file readLine returns null, decodeHex
            // throws, and the catch below returns null.
            key = decodeHex(br.readLine());
            Log.c(clsName, "key==" + "=" + key);
            br.close();
        } catch (Exception e) {
            Log.c(clsName, "Exception when read read_key");
            e.printStackTrace();
            if (br != null) try { br.close(); } catch (Exception ignored) { }
            return null;
        }
        return key;
    }

    private String decodeHex(String hex) {
        // Two hex digits make one byte and a trailing odd digit is dropped; e.g. "41424" gives 2
        // bytes, 0x41 and 0x42, which decode to "AB".
        byte[] baKeyword = new byte[hex.length() / 2];

        for (int j = 0; j < baKeyword.length; j++) {
            int i = j * 2;
            try {
                // A pair that does not parse leaves that byte as 0, and decoding continues with
                // the next pair.
                baKeyword[j] = (byte) (0xff & Integer.parseInt(hex.substring(i, i + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            hex = new String(baKeyword, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    private void appendToFile(String file, String data) {
        //append data to file
        File f = new File(file);
        // Writes only into files that already exist; this method never creates a file.
        if (!f.exists()) return;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "rw");
            long fileLength = f.length();
            // The write goes after any existing content.
            raf.seek(fileLength);
            raf.write(data.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.c("MacChainLTMHM00", "IOException when read write_key");
            e.printStackTrace();
            if (raf != null) try { raf.close(); } catch (Exception ignored) { }
        }
    }

    private String readAmlKey() {
        String key = "";
        try {
            appendToFile("/sys/class/aml_keys/aml_keys/version", "nand3");
            appendToFile("/sys/class/aml_keys/aml_keys/key_name", "mac");
            key = readKeyFile("/sys/class/aml_keys/aml_keys/key_read");
            // A null key becomes "" here, so every failure in this method returns "" rather than
            // null.
            key = normalizeMac(key);
        } catch (Exception e) {
        }

        return key;
    }

    @Override
    public String resolveMac(String szDevicePath) {
        String clsName = "MacChainLTMHM00";
        // A saved "eth0" value is checked before the key file is read.
        String mac_address = readSavedMac("eth0");

        if (mac_address != null && !mac_address.equals("")) {
            return mac_address;
        }

        if ((szDevicePath != null && szDevicePath.equalsIgnoreCase("MBX|HD-256/HD-256H")) || szDevicePath.equalsIgnoreCase("MBX|HD-256H-IN")) {
            // An invalid key falls through to queryNext, as in loadAsync.
            String key = readAmlKey();
            if (MacChain.isValidMac(key)) return key;
        }

        Log.c(clsName, " project = " + szDevicePath + ", not PROJECT_LTMHM00 or PROJECT_LTMHM03 skip");
        return queryNext(szDevicePath);
    }

    @Override
    void loadAsync() {
        String clsName = "MacChainLTMHM00";

        if ((project != null && project.equalsIgnoreCase("MBX|HD-256/HD-256H")) || project.equalsIgnoreCase("MBX|HD-256H-IN")) {
            String mac = readAmlKey();

            // As in resolveMac, an invalid key falls through to the next element.
            if (MacChain.isValidMac(mac)) {
                // onSuccess3 reports the MAC under "eth0" and saves it.
                onSuccess3("eth0", mac);
                return;
            }
        }

        Log.c(clsName, " project = " + project + ", not PROJECT_LTMHM00 or PROJECT_LTMHM03 skip");
        tryNextChain();
    }

}
