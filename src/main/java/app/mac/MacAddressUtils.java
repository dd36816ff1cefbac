/*
 * Finds the device's MAC address through a chain of sources and reports it to a MacCallback.
 * fetchMac first loads saved addresses from MacStore. If none is found, selectDeviceMac picks a
 * strategy from the Build brand and model: reading the aml key files (through async shell commands
 * or direct file I/O), probing ethernet with several fallbacks, or reading wifi with a polling
 * Timer. Accepted addresses are normalized, kept in the macs map under "eth0" or "wifi", and
 * written back to MacStore. notifyCallback ends each path; before reporting success it lets
 * selectPreferredMac choose which map entry becomes mac. fetchMac or fetchMacFromStore must run
 * first, because the read paths use the context and callback they set.
 */
package app.mac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.config.BuildInfo;
import app.net.ShellCommand;
import app.net.TextFileReader;
import app.store.MacStore;

import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps mutable per-instance state that every lookup path writes, including the Timer thread in
 * readWifiMac and the shell listener callbacks, so mac and macs hold whatever the last writer
 * stored.
 */
public class MacAddressUtils {

    /**
     * Two independent lazily created instances; the platformCode passed on first creation sticks,
     * and later calls with another code return the existing instance.
     */
    private static MacAddressUtils defaultInstance = null;
    private static MacAddressUtils altInstance = null;

    private Context context = null;
    private WifiManager wifiManager = null;
    /**
     * Wifi state captured before readWifiMac switches wifi on, so that finish() can switch it back
     * off only if it was off.
     */
    private Boolean wifiWasEnabled = null;
    private Timer refreshTimer = null;
    /**
     * Address handed to the callback; null means unresolved, which is what fetchMac and
     * selectMacSource test.
     */
    private String mac = null;
    /**
     * Untyped map keyed by "eth0" and "wifi"; notifyCallback passes this live map to onMacReady.
     */
    private Map macs = null;
    private MacCallback macCallback = null;
    private final String platformCode;
    /**
     * Brand and model joined by "|"; for example brand X and model Y give "X|Y", which is then
     * compared case-insensitively against fixed ids.
     */
    private final String deviceId = Build.BRAND + "|" + Build.MODEL;

    public MacAddressUtils(String platformCode) {
        this.platformCode = platformCode;
        this.mac = null;
        this.macs = new HashMap<String, String>();
    }

    /**
     * Runs only when platformCode contains one of three tokens, or on Android R and later. Because
     * of the parentheses, a null platformCode still qualifies on R+. Returns true only when both
     * keys were found (size > 1). Any exception is swallowed and gives false.
     */
    private boolean collectMacAddresses(Context context) {
        boolean result = false;
        if ((this.platformCode != null) && (this.platformCode.contains("LTAGP02") ||
                                            this.platformCode.contains("LTAGP00") ||
                                            this.platformCode.contains("LTCAR00")) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                if (this.macs != null) {
                    // Clearing before replacing also empties any map a caller obtained earlier
                    // through getMacs.
                    this.macs.clear();
                }
                this.macs = new HashMap<String, String>();

                // MacStore's default "" marks a missing entry, so the empty-string test below
                // means "not stored".
                String wifiMac = MacStore.get("wifi", "", context, "com.normedex.lib.utils.mac");
                if (!wifiMac.equalsIgnoreCase("")) {
                    this.mac = wifiMac;
                    this.macs.put("wifi", wifiMac);
                }
                // eth0 is read after wifi, so when both are stored mac ends up with the eth0 value
                // until selectPreferredMac picks again.
                String ethMac = MacStore.get("eth0", "", context, "com.normedex.lib.utils.mac");
                if (!ethMac.equalsIgnoreCase("")) {
                    this.mac = ethMac;
                    this.macs.put("eth0", ethMac);
                }

                if (this.macs.size() > 1) {
                    result = true;
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Strips colons and newlines and uppercases, for example "aa:bb:cc:dd:ee:ff\n" becomes
     * "AABBCCDDEEFF"; null or empty input returns null.
     */
    private static String normalizeMac(String mac) {
        String result = null;
        if (mac != null && !mac.isEmpty()) {
            result = mac.replaceAll(":", "").replaceAll("\n", "").toUpperCase(Locale.getDefault());
        }
        return result;
    }

    /**
     * If a mac is already known, reports success straight away; otherwise "deviceType_TV" probes
     * ethernet and "deviceType_mobility" reads wifi, each stopping at the first address. Any other
     * type string triggers no read and no callback.
     */
    private void selectMacSource(Context context, String deviceType) {
        this.context = context;
        if (this.mac != null) {
            notifyCallback(true, "");
        } else {
            if (deviceType.equals("deviceType_TV")) {
                readEthernetMac(false);
            } else if (deviceType.equals("deviceType_mobility")) {
                readWifiMac(false);
            }
        }
    }


    /**
     * Uses an empty platformCode, so every platformCode.contains check in the read paths is false.
     */
    public static MacAddressUtils getDefaultInstance() {
        return getDefaultInstanceNamed("");
    }

    public static MacAddressUtils getDefaultInstanceNamed(String platformCode) {
        if (defaultInstance == null) {
            defaultInstance = new MacAddressUtils(platformCode);
        }
        return defaultInstance;
    }

    /**
     * Same pattern as getDefaultInstance, but backed by the separate altInstance field.
     */
    public static MacAddressUtils getAltInstance() {
        return getAltInstanceNamed("");
    }

    public static MacAddressUtils getAltInstanceNamed(String platformCode) {
        if (altInstance == null) {
            altInstance = new MacAddressUtils(platformCode);
        }
        return altInstance;
    }

    /**
     * Tries a primary source chosen by SDK and deviceId, then lets a system property override it
     * on some platform codes. It then falls back, in order, to ConnectivityManager extra info,
     * eth0 sysfs, the usbnet0 interface, usbnet0 sysfs, the usb0 interface and usb0 sysfs. With
     * getAllAddress false, a good ethernet address ends the lookup; with true, it continues to
     * readWifiMac to also collect the wifi address.
     */
    private void readEthernetMac(Boolean getAllAddress) {
        String newMac = null;

        // On R+ devices that are not cable, the primary value comes from a different MacStore
        // namespace under the "wifi" key, not from an interface.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && !BuildInfo.isCable()) {
            newMac = MacStore.get("wifi", "", context, "LiTVMacAddress");
        } else if (deviceId.equalsIgnoreCase("LiTV|LB-1028")) {
            newMac = readAmlKeyMac();
        } else if (deviceId.equalsIgnoreCase("MBX|HD-256/HD-256H") || deviceId.equalsIgnoreCase("MBX|HD-256H-IN")) {
            newMac = readAmlMac();
        } else if (deviceId.equalsIgnoreCase("MBX|L005B xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")) {
            newMac = readAmlKeyMac();
        } else {
            newMac = hardwareAddressOf("eth0");
            Log.b("MacAddressUtils", "getMacFromHardwareAddress INTERFACE_ETH0 mMac=" + newMac);
        }

        // platformCode must be non-null here; the property, when it is non-empty, replaces
        // whatever the primary source gave.
        if (platformCode.contains("CYC") ||
            platformCode.contains("LTAGP") ||
            platformCode.contains("LTCNS")) {
            if (!getSystemProperty("ro.hardware.stbmac").isEmpty()) {
                newMac = getSystemProperty("ro.hardware.stbmac");
            }
            Log.b("MacAddressUtils", "getMacFromHardwareAddress (getSystemProperty, CYC):" + newMac);
        }

        // Each fallback runs only while the value is still null, empty or starts with "02:00:00:".
        // A thrown exception leaves newMac as it was, so the next fallback gets its turn.
        if (newMac == null || newMac.isEmpty() || newMac.startsWith("02:00:00:")) {
            try {
                newMac = this.getEthernetExtraMac(context);
                Log.b("MacAddressUtils", "getMacFromHardwareAddress getEthNetMac mMac=" + newMac);
            } catch (Exception ignored) {
            }
        }

        if (newMac == null || newMac.isEmpty() || newMac.startsWith("02:00:00:")) {
            try {
                String inAddress = TextFileReader.getInstance()
                        .readFile("/sys/class/net/" + "eth0" + "/address");
                // Strips all whitespace, including the trailing newline of the sysfs file, before
                // the address is checked.
                newMac = inAddress.replaceAll("\\s+", "");
            } catch (Exception ignored) {
            }
        }

        if (newMac == null || newMac.isEmpty() || newMac.startsWith("02:00:00:")) {
            try {
                newMac = hardwareAddressOf("usbnet0");
                Log.b("MacAddressUtils", "getMacFromHardwareAddress INTERFACE_USBNET0 mMac=" + newMac);
            } catch (Exception ignored) {
            }
        }

        if (newMac == null || newMac.isEmpty() || newMac.startsWith("02:00:00:")) {
            try {
                String inAddress = TextFileReader.getInstance()
                        .readFile("/sys/class/net/" + "usbnet0" + "/address");
                newMac = inAddress.replaceAll("\\s+", "");
            } catch (Exception ignored) {
            }
        }

        if (newMac == null || newMac.isEmpty() || newMac.startsWith("02:00:00:")) {
            try {
                newMac = hardwareAddressOf("usb0");
                Log.b("MacAddressUtils", "getMacFromHardwareAddress INTERFACE_USB0 mMac=" + newMac);
            } catch (Exception ignored) {
            }
        }

        if (newMac == null || newMac.isEmpty() || newMac.startsWith("02:00:00:")) {
            try {
                String inAddress = TextFileReader.getInstance()
                        .readFile("/sys/class/net/" + "usb0" + "/address");
                newMac = inAddress.replaceAll("\\s+", "");
            } catch (Exception ignored) {
            }
        }

        // Final acceptance check: all-zero, all-F, a "22:" prefix or a "02:00:00:" prefix all
        // count as unusable.
        if (newMac == null || newMac.isEmpty() || newMac.equalsIgnoreCase("00:00:00:00:00:00") ||
                newMac.equalsIgnoreCase("FF:FF:FF:FF:FF:FF") ||
                newMac.equalsIgnoreCase("ff:ff:ff:ff:ff:ff") ||
                newMac.startsWith("22:") ||
                newMac.startsWith("02:00:00:")) {
            // The wlan0 retry happens only when the current mac still begins with "02:00:00:" in
            // colon form. Otherwise a rejected ethernet value falls through to readWifiMac below.
            if ((this.mac != null) && this.mac.startsWith("02:00:00:")) {
                newMac = readInterfaceMac("wlan0");
                if (newMac != null && !newMac.isEmpty() && !newMac.startsWith("02:00:00:")) {
                    Log.b("MacAddressUtils", "Hardware mac:" + newMac);
                    this.mac = normalizeMac(newMac);
                    this.macs.put("eth0", this.mac);
                    MacStore.put("eth0", this.mac, this.context, "com.normedex.lib.utils.mac");

                    if (!getAllAddress) {
                        notifyCallback(true, "");
                        return;
                    }
                } else {
                    // Failure here returns without trying wifi.
                    notifyCallback(false, "get mac address error, please reboot device.");
                    return;
                }
            }
        } else {
            Log.b("MacAddressUtils", "getMacFromHardwareAddress mac:" + newMac);
            this.mac = normalizeMac(newMac);
            this.macs.put("eth0", this.mac);
            MacStore.put("eth0", mac, context, "com.normedex.lib.utils.mac");

            if (!getAllAddress) {
                notifyCallback(true, "");
                return;
            }
        }

        // Reached when getAllAddress is true after success, or when the ethernet value was
        // rejected without the wlan0 retry.
        readWifiMac(getAllAddress);
    }

    /**
     * Formats the hardware bytes of the named interface (or of the first one, when inf is null) as
     * uppercase hex pairs joined by ":". %02X prints a negative byte as its unsigned value, so
     * {0x0A, (byte) 0xAB} gives "0A:AB". Returns null when nothing matches, when the match has no
     * hardware address, or on any exception.
     */
    private static String hardwareAddressOf(String inf) {
        String hardwareAddress = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (inf == null || intf.getName().equalsIgnoreCase(inf)) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return null;
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    hardwareAddress = buf.toString();

                    break;
                }
            }
        } catch (Exception ignored) {

        }
        return hardwareAddress;
    }

    /**
     * Tries one immediate read; on failure it switches wifi on if needed and polls, since the
     * address may not be readable until wifi is up.
     */
    private void readWifiMac(Boolean getAllAddress) {
        Log.b("MacAddressUtils", "getMacFromWifiManager isGetAllAddress = " + getAllAddress);

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (readWifiConnectionMac()) {
            putWifiMac("wifi", this.mac);
            return;
        }

        // Must be recorded before setWifiEnabled so that finish() knows whether to switch wifi
        // back off.
        wifiWasEnabled = wifiManager.isWifiEnabled();
        if (!wifiWasEnabled) {
            Log.c("MacAddressUtils", " before setWifiEnable(true)");
            wifiManager.setWifiEnabled(true);
            Log.b("MacAddressUtils", " after setWifiEnable(true)");
        }

        // Each instance has its own refreshTimer. A new wifi read cancels a poll still pending on
        // this instance.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Poll every 200 ms until the wifi mac is readable, giving up after 10 tries.
        refreshTimer = new Timer();
        // Delay 0 and period 200 make the first tick immediate. Eleven ticks fire before the
        // cutoff, so the limit comes after roughly two seconds.
        refreshTimer.schedule(new TimerTask() {
            private int ticks = 0;

            // Cancelling the shared refreshTimer stops further ticks, wifi goes back to off if it
            // was off, and both fields are cleared for the next call.
            private void finish() {
                refreshTimer.cancel();
                if (!wifiWasEnabled) {
                    Log.c("MacAddressUtils", " before setWifiEnable(false)");
                    wifiManager.setWifiEnabled(false);
                    Log.b("MacAddressUtils", " after setWifiEnable(false)");
                }
                refreshTimer = null;
                wifiManager = null;
            }

            @Override
            public void run() {
                if (++ticks > 10) {
                    finish();
                    // On timeout during an all-address lookup, success is still reported with
                    // whatever macs already holds, such as the eth0 entry.
                    if (!getAllAddress) {
                        notifyCallback(false, "getMacFromWifiManager timeout");
                    } else {
                        notifyCallback(true, "");
                    }
                    return;
                }

                Log.b("MacAddressUtils", "getMacFromWifiManager wifiMan.isWifiEnabled() = " + wifiManager.isWifiEnabled());

                if (readWifiConnectionMac()) {
                    // finish runs first, so wifi is restored before putWifiMac fires the callback.
                    finish();

                    putWifiMac("wifi", mac);
                }
            }
        }, 0, 200);
    }

    /**
     * Sources by SDK: below M, the WifiManager connection info; from M until R, the wlan0
     * interface; on R+ non-cable, MacStore; on R+ cable, the connection info. Tokens in both
     * platform lists get both property reads, and the second one wins when it is non-empty. On
     * success it sets mac only; putWifiMac adds it to macs. wifiManager must already be set.
     */
    private Boolean readWifiConnectionMac() {
        String newMac = null;

        newMac = wifiManager.getConnectionInfo().getMacAddress();

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
            newMac = readInterfaceMac("wlan0");
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && !BuildInfo.isCable()) {
            newMac = MacStore.get("wifi", "", context, "LiTVMacAddress");
        }

        if (platformCode.contains("CYC") ||
            platformCode.contains("LTAGP") ||
            platformCode.contains("LTCNS")) {
            if (!getSystemProperty("ro.hardware.stbmac").isEmpty()) {
                newMac = getSystemProperty("ro.hardware.stbmac");
            }
            Log.b("MacAddressUtils", "Wifi mac (getSystemProperty, CYC):" + newMac);
        }

        if (platformCode.contains("TBC") ||
            platformCode.contains("LTAGP") ||
            platformCode.contains("LTCNS")) {
            try {
                if (!getSystemProperty("persist.vendor.vasott.wifimac").isEmpty()) {
                    newMac = getSystemProperty("persist.vendor.vasott.wifimac");
                }
                Log.b("MacAddressUtils", "Wifi mac (getSystemProperty, TBC):" + newMac);
            } catch (Exception ignored) {
            }
        }

        if (newMac != null && !newMac.isEmpty() && !newMac.startsWith("02:00:00:")) {
            this.mac = normalizeMac(newMac);
            Log.b("MacAddressUtils", "Wifi mac (getMacFromWifiManagerCore):" + newMac);
            return true;
        } else {
            Log.c("MacAddressUtils", " getMacFromWifiManagerCore fail, mMac = " + newMac);
            return false;
        }
    }

    /**
     * Dispatches on deviceId: two ids use the async shell chain, two use synchronous key-file
     * reads, two are routed to wifi, and every other device probes ethernet.
     */
    private void selectDeviceMac() {
        if (deviceId.equalsIgnoreCase("LiTV|LB-1028")) {
            runStep1();
        } else if (deviceId.equalsIgnoreCase("MBX|HD-256/HD-256H") || deviceId.equalsIgnoreCase("MBX|HD-256H-IN")) {
            readMacAndNotify();
        } else if (deviceId.equalsIgnoreCase("MBX|L005B xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")) {
            runStep1();
        } else {
            if (deviceId.equalsIgnoreCase("SolidPro|Ruby Home")) {
                selectMacSource(context, "deviceType_mobility");
            } else if (deviceId.equalsIgnoreCase("radxa|radxa_rock_pro")) {
                selectMacSource(context, "deviceType_mobility");
            } else {
                selectMacSource(context, "deviceType_TV");
            }
        }
    }

    /**
     * Same formatting as hardwareAddressOf, but it returns "" when no interface matches or an
     * exception occurs (after logging it), and null when the match has no hardware address.
     */
    public static String readInterfaceMac(String inf) {
        String hardwareAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (inf != null && !intf.getName().equalsIgnoreCase(inf)) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return null;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }


                hardwareAddress = buf.toString();
                Log.e("MacAddressUtils", "getSpecialMacAddr1 :" + hardwareAddress);
                break;
            }
        } catch (Exception ex) {
            Log.c("MacAddressUtils", ex.getMessage());
            ex.printStackTrace();
        }
        return hardwareAddress;
    }

    /**
     * Turns each pair of hex digits into one char, so "4142" gives "AB". An odd length makes
     * substring throw, a non-hex pair throws NumberFormatException, and null throws
     * NullPointerException.
     */
    public static String hexToString(String txtInHex) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < txtInHex.length(); i += 2) {
            String str = txtInHex.substring(i, i + 2);

            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Normalizes the value first, so the rejection prefixes are in colon-free form. A valid value
     * becomes mac, is stored in macs under macType and is persisted. Input that normalizes to ""
     * (for example "\n") hits neither branch and ends in a failure callback with an empty message.
     */
    private void putWifiMac(String macType, String newMac) {
        Log.b("MacAddressUtils", "putWifiMacToList wifi mac: " + newMac);

        String errorMsg = "";
        String macResult = "";
        Boolean isSuccess = false;

        macResult = normalizeMac(newMac);
        if ((macResult == null) || macResult.equalsIgnoreCase("000000000000") ||
                macResult.startsWith("020000") ||
                macResult.equalsIgnoreCase("FFFFFFFFFFFF") ||
                macResult.equalsIgnoreCase("ffffffffffff") ||
                macResult.startsWith("22")) {
            errorMsg = "get mac address error, please reboot device.";
        } else if (!macResult.equalsIgnoreCase("")) {
            isSuccess = true;

            this.mac = normalizeMac(macResult);
            this.macs.put(macType, macResult);

            MacStore.put(macType, macResult, this.context, "com.normedex.lib.utils.mac");
        }

        // A "020000" prefix triggers a retry through the wlan0 interface. The recursive call
        // receives a value that does not start with "020000", so it cannot loop. If wlan0 also
        // gives "02:00:00:00:00:00", the earlier error message is reported.
        if ((macResult != null) && macResult.startsWith("020000")) {
            Log.b("MacAddressUtils", "getSpecialMacAddr 111");
            String wifiMac2 = readInterfaceMac("wlan0");
            Log.b("MacAddressUtils", "getSpecialMacAddr 222");
            macResult = normalizeMac(wifiMac2);
            Log.b("MacAddressUtils", "getSpecialMacAddr wifi mac: " + macResult);

            if ((macResult != null) && !macResult.startsWith("020000")) {
                this.mac = macResult;
                putWifiMac(macType, macResult);
            } else {
                Log.c("MacAddressUtils", "get mac address error, please reboot device. ");
                notifyCallback(false, errorMsg);
            }
        } else {
            notifyCallback(isSuccess, errorMsg);
        }
    }



    /**
     * Clears only the address state; context and callback stay set.
     */
    public void reset() {
        this.mac = null;
        if (this.macs != null) {
            this.macs.clear();
            this.macs = null;
        }
        this.macs = new HashMap<String, String>();
    }

    /**
     * Reads the aml key file, hex-decodes it into characters and normalizes it; the result is also
     * left in mac.
     */
    private String readAmlKeyMac() {
        this.mac = TextFileReader.getInstance().readFile("/sys/class/aml_keys/aml_keys/key_read");
        this.mac = hexToString(this.mac);
        this.mac = normalizeMac(this.mac);
        return this.mac;
    }

    /**
     * First of three chained async shell steps. An error line reports failure, while onExit starts
     * the next step whatever the exit code.
     */
    private void runStep1() {
        Log.e("MacAddressUtils", "step1()");
        ShellCommand.executeAsync("echo nand3 > /sys/class/aml_keys/aml_keys/version", new ShellCommand.Listener() {
            @Override
            public void onStart(String cmd) {
            }

            @Override
            public void onOutput(String line) {
            }

            @Override
            public void onError(String line) {
                notifyCallback(false, line);
            }

            @Override
            public void onExit(int exitCode, String output) {
                runStep2();
            }
        });
    }

    private void runStep2() {
        Log.e("MacAddressUtils", "step2()");
        // Second step: names the key to read before step three reads it.
        ShellCommand.executeAsync("echo mac > /sys/class/aml_keys/aml_keys/key_name", new ShellCommand.Listener() {
            @Override
            public void onStart(String cmd) {
            }

            @Override
            public void onOutput(String line) {
            }

            @Override
            public void onError(String line) {
                notifyCallback(false, line);
            }

            @Override
            public void onExit(int exitCode, String output) {
                runStep3();
            }
        });
    }

    private void runStep3() {
        Log.e("MacAddressUtils", "step3()");
        // Each output line is decoded. A line that normalizes to null falls back to the ethernet
        // probe through selectMacSource, because mac is then null.
        ShellCommand.executeAsync("cat /sys/class/aml_keys/aml_keys/key_read", new ShellCommand.Listener() {
            @Override
            public void onStart(String cmd) {
            }

            @Override
            public void onOutput(String line) {
                try {
                    Log.e("MacAddressUtils", line);
                    mac = line;
                    mac = hexToString(mac);
                    mac = normalizeMac(mac);
                    if (mac != null) {
                        notifyCallback(true, "");
                    } else {
                        selectMacSource(context, "deviceType_TV");
                    }
                } catch (Exception e) {
                    notifyCallback(false, e.getMessage());
                }
            }

            @Override
            public void onError(String line) {
                notifyCallback(false, line);
            }

            @Override
            public void onExit(int exitCode, String output) {
            }
        });
    }

    /**
     * Synchronous counterpart of the shell chain: it reads through readAmlMac and falls back to
     * the ethernet probe when nothing usable comes back.
     */
    private String readMacAndNotify() {
        this.mac = readAmlMac();

        try {
            Log.e("MacAddressUtils", mac);
            this.mac = normalizeMac(this.mac);
            if (this.mac != null) {
                notifyCallback(true, "");
            } else {
                selectMacSource(context, "deviceType_TV");
            }
        } catch (Exception e) {
            notifyCallback(false, e.getMessage());
        }
        return this.mac;
    }

    /**
     * The two writes run before the read, in the same order as the shell chain. Each write is
     * skipped silently when its file is missing.
     */
    private String readAmlMac() {
        writeKeyFile("/sys/class/aml_keys/aml_keys/version", "nand3");
        writeKeyFile("/sys/class/aml_keys/aml_keys/key_name", "mac");
        this.mac = readKeyFile("/sys/class/aml_keys/aml_keys/key_read");//Here to read the mac address
        this.mac = normalizeMac(this.mac);
        return this.mac;
    }

    /**
     * Returns the hex-decoded first line of the file, or null when the file is missing or reading
     * fails, including a null first line failing inside hexDecode.
     */
    private String readKeyFile(String read_key) {
        String key;
        Log.i("MacAddressUtils", "=========read_key = " + read_key);

        File file = new File(read_key);
        if (!file.exists()) {

            return null;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(read_key))) {
            key = br.readLine();
            key = hexDecode(key);
            Log.c("MacAddressUtils", "key===" + key);
            br.close();
            return key;
        } catch (Exception e) {
            Log.c("MacAddressUtils", "Exception when read read_key");

            return null;
        }
    }

    /**
     * Unlike hexToString, it decodes bytes as UTF-8. A pair that fails to parse stays as a zero
     * byte and a trailing odd character is dropped, so "41zz42" gives the bytes {0x41, 0x00,
     * 0x42}.
     */
    private String hexDecode(String data) {
        int len = data.length() / 2;   // 先獲得長度。每1個byte為2個字節。
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            int begin = i * 2;
            int end = begin + 2;

            try {
                result[i] = (byte) (Integer.parseInt(data.substring(begin, end), 16) & 0xff);
            } catch (Exception er) {

            }
        }

        try {
            data = new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Appends value at the file's current length using the default charset. A missing file or an
     * I/O error (which is logged) leaves the file unchanged.
     */
    private void writeKeyFile(String write_key, String value) {
        File file = new File(write_key);

        if (!file.exists()) {

            return;
        }

        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.seek(file.length()); // move the point to the end of the file
            f.write(value.getBytes());
            f.close();
        } catch (Exception e) {

            Log.c("MacAddressUtils", "IOException when read write_key");
        }
    }

    /**
     * On success it first lets selectPreferredMac re-pick mac, then passes mac and the live macs
     * map. With no callback registered, the result is dropped.
     */
    private void notifyCallback(Boolean isSuccess, String message) {
        if (isSuccess) {
            selectPreferredMac();
            if (this.macCallback != null) {
                Log.e("MacAddressUtils", "callback macCallback != null");
                Log.e("MacAddressUtils", "callback macCallback : " + this.mac);
                this.macCallback.onMacReady(this.mac, this.macs);
            }
        } else {
            if (this.macCallback != null) {
                this.macCallback.error(message);
            }
        }
    }

    /**
     * For the two ids routed to wifi, wifi is assigned last and so overrides eth0; for every other
     * device, eth0 overrides wifi. When neither key is present, mac keeps its current value.
     */
    private void selectPreferredMac() {
        if (this.macs != null) {
            String selectEthMac = null;
            String selectWifiMac = null;
            for (Object key : this.macs.keySet()) {
                if (key.toString().equalsIgnoreCase("eth0")) {
                    selectEthMac = (String) this.macs.get(key);
                } else if (key.toString().equalsIgnoreCase("wifi")) {
                    selectWifiMac = (String) this.macs.get(key);
                }
            }

            if (deviceId.equalsIgnoreCase("SolidPro|Ruby Home")) {
                if (selectEthMac != null) {
                    this.mac = selectEthMac;
                    Log.e("MacAddressUtils", " return eth0 mac");
                }
                if (selectWifiMac != null) {
                    this.mac = selectWifiMac;
                    Log.e("MacAddressUtils", " return wifi mac");
                }
            } else if (deviceId.equalsIgnoreCase("radxa|radxa_rock_pro")) {
                if (selectEthMac != null) {
                    this.mac = selectEthMac;
                    Log.e("MacAddressUtils", " return eth0 mac");
                }
                if (selectWifiMac != null) {
                    this.mac = selectWifiMac;
                    Log.e("MacAddressUtils", " return wifi mac");
                }
            } else {
                if (selectWifiMac != null) {
                    this.mac = selectWifiMac;
                    Log.e("MacAddressUtils", " return wifi mac");
                }
                if (selectEthMac != null) {
                    this.mac = selectEthMac;
                    Log.e("MacAddressUtils", " return eth0 mac");
                }
            }
        }
    }

    /**
     * Results that arrive afterwards from the Timer or shell listeners reach no callback.
     */
    public void release() {
        this.context = null;
        this.macCallback = null;
    }

    public interface MacCallback {
        void onMacReady(String mac, Map macs);

        void error(String message);
    }

    /**
     * Uses the extra-info string of the ethernet NetworkInfo as the address, without normalizing
     * it. Returns null when there is no ethernet info or the string is empty.
     */
    public String getEthernetExtraMac(Context context) {
        String ethernetMacAddress = null;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (activeNetwork != null) {
            String extraInfoMac = activeNetwork.getExtraInfo();

            if (extraInfoMac != null && !extraInfoMac.isEmpty()) {
                ethernetMacAddress = extraInfoMac;
                Log.b("MacAddressUtils", "getEthNetMac:" + ethernetMacAddress);
            }
        }

        if (ethernetMacAddress == null) {
            Log.b("MacAddressUtils", "getEthNetMac null");
        }
        return ethernetMacAddress;
    }

    public String getMacValue() {
        return this.mac;
    }

    /**
     * Entry point. A mac kept from an earlier call on this instance, or one loaded from the store,
     * gives immediate success; otherwise it falls through to the device-specific lookup.
     */
    public void fetchMac(Context context, MacCallback macCallback) {
        this.context = context;
        this.macCallback = macCallback;

        collectMacAddresses(context);

        if (this.mac != null) {
            notifyCallback(true, "");
        } else {
            selectDeviceMac();
        }
    }

    public Map getMacs() {
        return macs;
    }

    /**
     * A non-empty macs map gives immediate success. Otherwise the stored eth0 value is loaded and
     * readEthernetMac(true) probes again, collecting both ethernet and wifi.
     */
    public void fetchMacFromStore(Context context, MacCallback macCallback) {
        this.context = context;
        this.macCallback = macCallback;
        if ((this.macs != null) && (this.macs.size() > 0)) {
            notifyCallback(true, "");
        } else {
            if (this.macs != null) {
                this.macs.clear();
            }
            this.macs = new HashMap<String, String>();

            String ethMac = MacStore.get("eth0", "", context, "com.normedex.lib.utils.mac");
            if (!ethMac.equalsIgnoreCase("")) {
                this.mac = ethMac;
                this.macs.put("eth0", ethMac);
            }

            this.readEthernetMac(true);
        }
    }

    /**
     * Runs the getprop shell command and returns its first output line. Any exception returns "",
     * and the process is destroyed once its output has been read.
     */
    public String getSystemProperty(String key) {
        String value = "";
        try {
            Process getValueProc = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader getValueBuf = new BufferedReader(new InputStreamReader(getValueProc.getInputStream()));
            try {
                value = getValueBuf.readLine();
                getValueBuf.close();
            } finally {
                getValueProc.destroy();
            }
        } catch (Exception ignored) {

        }
        return value;
    }
}
