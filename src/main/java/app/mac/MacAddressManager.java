/*
 * Coordinates MAC lookup through three linked lists of MacChain elements and passes results to one
 * MacCallback. The constructor builds the lists and links each one with linkChain. getMacAddress
 * answers synchronously from the cached macAddress or from resolveMac on the head of chainFirst.
 * fetchMacAddress runs chainBootstrap asynchronously, then chainWifi whatever the outcome, and
 * finally posts onMacAddress to the main thread. Results build up in macCache keyed by interface
 * name, and macAddress holds the MAC found first.
 */
package app.mac;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MacAddressManager {

    private static MacAddressManager instance;

    /**
     * Overwritten by every result; onSuccess3 results pass null for both this and serviceId, so
     * they stay non-null only when the last result came from the bootstrap element.
     */
    public String[] configServiceUrls = null;
    public String serviceId = null;
    /**
     * Brand and model joined by "|", the form that elements compare with their model lists.
     */
    private final String brandModel = Build.BRAND + "|" + Build.MODEL;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List chainFirst = new ArrayList<>();
    private final List chainWifi = new ArrayList<>();
    private final List chainBootstrap = new ArrayList<>();
    private MacCallback callback = null;
    private Context context = null;
    private final HashMap macCache = new HashMap<>();
    private String macAddress = "";

    private MacAddressManager() {
        chainFirst.add(new AmlKeyChain());
        chainFirst.add(new FileKeyMacChain());
        chainFirst.add(new InterfaceMacChain());
        // The remote bootstrap element is used on API 29 (Q) or later here, and on API 30 (R) or
        // later in chainWifi.
        chainFirst.add((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? new BootstrapMacChain() : new MessageCenterErrorSource());
        linkChain(chainFirst);

        chainWifi.add((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? new BootstrapMacChain() : new MessageCenterErrorSource());
        linkChain(chainWifi);

        // Has the local elements only; the remote lookup in fetchMacAddress happens in the
        // chainWifi stage.
        chainBootstrap.add(new AmlKeyChain());
        chainBootstrap.add(new FileKeyMacChain());
        chainBootstrap.add(new InterfaceMacChain());
        linkChain(chainBootstrap);
    }

    public static MacAddressManager getInstance() {
        if (instance == null) {
            instance = new MacAddressManager();
        }
        return instance;
    }

    /**
     * Clears only in-memory state; values saved in SharedPreferences are still returned by
     * readSavedMac in later lookups.
     */
    public void clearCache() {
        macCache.clear();
        macAddress = "";
    }

    public String getMacAddress() {
        // Only a valid cached value is returned directly. Otherwise the result is recomputed and
        // stored even when it is empty or invalid, so the next call tries again.
        if (MacChain.isValidMac(macAddress))
            return macAddress;
        else if (chainFirst.isEmpty())
            return "";
        else {
            // chainFirst elements are never passed to startLookup, so their readSavedMac finds no
            // context and returns "" and the lookup goes straight to key files and interfaces.
            return (macAddress = ((MacChain) chainFirst.get(0)).resolveMac(brandModel));
        }
    }

    public void fetchMacAddress(Context context, MacCallback iMacCallback) {

        if (chainFirst.isEmpty()) {
            iMacCallback.onError(" chain is empty !!");
            return;
        }

        // The stored callback is replaced, so an earlier fetch that is still running reports to
        // the newest callback.
        this.callback = iMacCallback;
        this.context = (context != null) ? context.getApplicationContext() : null;
        ((MacChain) chainBootstrap.get(0)).startLookup(context, brandModel, firstCallback);
    }

    private final MacChain.MacChainCallback firstCallback = new MacChain.MacChainCallback() {
        @Override
        public void onResult(String entryKey, String entryValue, String[] cfgUrls, String svcId) {
            configServiceUrls = cfgUrls;
            serviceId = svcId;
            macCache.put(entryKey, entryValue);
            // The first stage sets macAddress unconditionally, while the wifi stage below only
            // fills it when it is empty.
            macAddress = entryValue;
            loadWifi();
        }

        @Override
        public void onFail(String e) {
            // A failed first stage still goes on to the wifi stage.
            loadWifi();
        }
    };

    private final MacChain.MacChainCallback wifiCallback = new MacChain.MacChainCallback() {
        @Override
        public void onResult(String entryKey, String entryValue, String[] cfgUrls, String svcId) {
            configServiceUrls = cfgUrls;
            serviceId = svcId;
            macCache.put(entryKey, entryValue);
            // A MAC from the first stage is kept; a wifi result then appears only in macCache
            // under its key.
            if (macAddress == null || macAddress.equalsIgnoreCase(""))
                macAddress = entryValue;
            notifySuccess();
        }

        @Override
        public void onFail(String e) {
            // A wifi failure still reports success, with whatever macCache holds, which may be an
            // empty map and "".
            notifySuccess();
        }
    };

    private void loadWifi() {
        Context tempContext = context;
        Log.e("MacAddressV2", " loadWifi context = " + tempContext);
        if (tempContext != null)
            ((MacChain) chainWifi.get(0)).startLookup(tempContext, brandModel, wifiCallback);
        else
            notifyFailure("context is lost");
    }

    private void notifySuccess() {
        // Posted to the main thread because chain callbacks can arrive on a worker thread, as
        // saveMac does in the bootstrap element.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MacCallback tempCallback = callback;
                Log.c("MacAddressV2", " callbackSuccess, iMacCallback = " + tempCallback);
                if (tempCallback != null)
                    tempCallback.onMacAddress(macAddress, macCache);
            }
        });
    }

    private void notifyFailure(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MacAddressManager.MacCallback tempCallback = callback;
                Log.c("MacAddressV2", " callback Fail " + msg + ", iMacCallback = " + tempCallback);
                if (tempCallback != null)
                    tempCallback.onError(msg);
            }
        });
    }

    private void linkChain(List list) {
        // Lists with 0 or 1 elements need no links; for [A, B, C] the loop sets A to B and B to C.
        if (list.isEmpty() || list.size() <= 1) {
            return;
        }
        for (int i = 1; i < list.size(); i++) {
            ((MacChain) list.get(i - 1)).setNext((MacChain) list.get(i));
        }
    }

    public interface MacCallback {
        void onMacAddress(String brandModel, HashMap macCache);

        void onError(String errorMsg);
    }
}
