/*
 * Base for chain-of-responsibility MAC lookup elements, which work in two ways. Synchronous
 * resolveMac implementations return a value or call queryNext to ask nextChain. Asynchronous
 * lookups begin at startLookup, which stores context, callback and model and then calls loadAsync.
 * The element then either calls saveMac or onSuccess3 to report a result and store it in shared
 * preferences under an interface key, or calls tryNextChain to start the next element with the
 * same callback. Reaching the last element, or losing the context, ends the chain with onFail
 * unless this element has already sent a result.
 */
package app.mac;

import android.content.Context;
import android.content.SharedPreferences;

import com.normedex.lib.utils.Log;

import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

abstract class MacChain {


    /**
     * The same callback is handed on by tryNextChain, so the whole chain reports to one listener.
     */
    private MacChainCallback callback = null;
    /**
     * Null until startLookup runs; while it is null, readSavedMac returns "" and saveMac cannot
     * store the value.
     */
    WeakReference contextRef = null;
    MacChain nextChain = null;
    String project = "";
    /**
     * Set by saveMac and reset by startLookup; prevents tryNextChain from reporting failure after
     * this element has already reported a success.
     */
    private boolean callbackSent = false;

    public static boolean isValidMac(String str) {
        boolean z = false;
        if (str == null) {
            return false;
        }
        String strNormalizeMac = normalizeMac(str);
        // normalizeMac runs first, so e.g. "02:00:00:00:00:00" becomes "020000000000" and is
        // rejected, as are all zeros, all F, empty, and any value starting with "22".
        if (strNormalizeMac == null || strNormalizeMac.equalsIgnoreCase("000000000000") || strNormalizeMac.equalsIgnoreCase("020000000000") || strNormalizeMac.equalsIgnoreCase("FFFFFFFFFFFF") || strNormalizeMac.equalsIgnoreCase("ffffffffffff") || strNormalizeMac.startsWith("22") || strNormalizeMac.equalsIgnoreCase("")) {
            return z;
        } else {
            return true;
        }
    }

    static String normalizeMac(String str) {
        // null becomes ""; only ":" and "\n" are removed, so e.g. "aa:bb:cc:dd:ee:ff\n" gives
        // "AABBCCDDEEFF".
        return str == null ? "" : str.replaceAll(":", "").replaceAll("\n", "").toUpperCase(Locale.getDefault());
    }

    public final void startLookup(Context context, String model, MacChainCallback callback) {
        // With a null context, nothing is started and no callback is ever called.
        if (context == null) {
            return;
        }
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.project = model;
        // Reset so that a failure in this run can be reported even if an earlier run succeeded.
        callbackSent = false;
        loadAsync();
    }

    void setNext(MacChain next) {
        this.nextChain = next;
    }

    public abstract String resolveMac(String szDevicePath);

    abstract void loadAsync();

    final String readInterfaceMac(String netInterface) {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : all) {
                // A null name matches the first interface listed.
                if (netInterface == null || intf.getName().equalsIgnoreCase(netInterface)) {
                    byte[] macBytes = intf.getHardwareAddress();
                    // The first matching interface decides the result: null here does not continue
                    // the search.
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte macByte : macBytes) {
                        // Each byte is formatted as two uppercase hex digits and a colon,
                        // negatives included; e.g. {0xAA, 0x0B} gives "AA:0B:", then "AA:0B" after
                        // the trim, then "AA0B" after normalizing.
                        mac.append(String.format("%02X:", macByte));
                    }
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return normalizeMac(mac.toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    protected String readSavedMac(String netInterface) {
        try {
            // Mode 0 is private mode; any failure, including a null contextRef, gives "".
            SharedPreferences spref = ((Context) contextRef.get()).getSharedPreferences("LiTVMacAddress", 0);
            String mac = spref.getString(netInterface, "");
            Log.e("MacChain", " get local MacAddress by interface (" + netInterface + "), mac = " + mac);
            return mac;
        } catch (Exception ex) {
            return "";
        }
    }

    void onSuccess3(String netInterface, String mac) {
        saveMac(netInterface, mac, null, null);
    }

    void saveMac(String netInterface, String mac, String[] configUrls, String service_Id) {
        // Marked before the callback runs, so no later tryNextChain on this element reports
        // failure.
        callbackSent = true;

        Log.e("MacChain", "asyncCallbackSuccess");

        // The listener is notified before the value is written, so it receives the result even if
        // storing it fails.
        callback.onResult(netInterface, mac, configUrls, service_Id);

        Log.e("MacChain", "asyncCallbackSuccess done");

        try {
            SharedPreferences spref = ((Context) contextRef.get()).getSharedPreferences("LiTVMacAddress", 0);
            SharedPreferences.Editor editor = spref.edit();

            editor.putString(netInterface, mac);
            // apply() writes to disk asynchronously.
            editor.apply();
            Log.e("MacChain", "asyncCallbackSuccess editor.apply()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    final String queryNext(String szDevicePath) {
        MacChain next = nextChain;
        if (next == null) {
            // The end of the chain gives "" rather than null.
            return "";
        }
        return next.resolveMac(szDevicePath);
    }

    final String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();

        // Two hex digits make one char; an odd length makes substring throw
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            sb.append((char) Integer.parseInt(str, 16));
        }

        return sb.toString();
    }

    final boolean isZeroMac020(String mac) {
        if (mac == null) {
            return false;
        }

        String nMac = normalizeMac(mac);
        // Only the value 020000000000 after normalizing matches, e.g. "02:00:00:00:00:00".
        boolean isZIFI = nMac != null && nMac.equalsIgnoreCase("020000000000");
        Log.c("MacChain", "is020000000000Mac (" + nMac + ")  = " + isZIFI);

        return isZIFI;
    }

    final void tryNextChain() {
        // Without a callback, startLookup has not run, so there is no one to report to.
        if (callback == null) {
            Log.c("MacChain", " loadNextAsyncChain callback is null, blocked");
            return;
        }

        if (contextRef == null) {
            Log.c("MacChain", " loadNextAsyncChain mContextWeakReference, blocked");
            if (!callbackSent)
                callback.onFail("get mac fail, context reference not found");
            return;
        }

        Context context = (Context) contextRef.get();

        // The chain ends here when there is no next element or the context has been collected.
        if (nextChain == null || context == null) {
            if (!callbackSent) {
                Log.c("MacChain", " callback  get mac fail");
                callback.onFail("get mac fail");
            }
        } else {
            Log.j("MacChain", " loadNextAsyncChain find next");
            // The same project and callback are passed on, so later elements report to the
            // original listener.
            nextChain.startLookup(context, project, callback);
        }
    }

    interface MacChainCallback {

        /**
         * The arguments are the interface key, the MAC, the config URLs and the service id; the
         * last two are null for onSuccess3 results.
         */
        void onResult(String s, String s2, String[] strArr, String s3);

        void onFail(String msg);
    }
}
