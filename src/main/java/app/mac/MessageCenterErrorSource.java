package app.mac;

import com.normedex.lib.utils.Log;

/**
 * The Wi-Fi link of the MAC lookup on devices before API 29/30, where the wlan0 address can still
 * be read: the saved "wifi" value first, then the wlan0 interface. Also named as the source class
 * of the config and message-center ServiceErrors.
 */
public class MessageCenterErrorSource extends MacChain {

    @Override
    public String resolveMac(String szDevicePath) {
        String mac = readSavedMac("wifi");
        if (mac != null && !mac.equals("")) {
            return mac;
        }
        mac = readInterfaceMac("wlan0");
        if (MacChain.isValidMac(mac)) {
            Log.e("MacChainWifi", "getMacAddressSync INTERFACE_WLAN0 success, mac = " + mac);
            return mac;
        }
        Log.c("MacChainWifi", "getMacAddressSync INTERFACE_WLAN0 fail, mac = " + mac);
        return queryNext(szDevicePath);
    }

    @Override
    void loadAsync() {
        String mac = resolveMac(project);
        if (mac != null && !mac.equalsIgnoreCase("")) {
            onSuccess3("wifi", mac);
        } else {
            tryNextChain();
        }
    }
}
