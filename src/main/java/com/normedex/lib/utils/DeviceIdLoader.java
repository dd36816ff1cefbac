package com.normedex.lib.utils;

import android.content.Context;

import java.util.Map;

import app.device2.DeviceIdentity;
import app.mac.MacAddressUtils;

/**
 * The device id the free video service knows this box by: its MAC address, as the config service
 * also takes it (NoAuthUrlDeployer.init's device id). init starts reading it; isReady tells when
 * it is known.
 */
public class DeviceIdLoader {

    private static String deviceId = "";

    public static void init(Context context) {
        if (!isReady()) {
            macUtils().fetchMac(context, new MacAddressUtils.MacCallback() {
                @Override
                public void onMacReady(String mac, Map macs) {
                    if (mac != null)
                        deviceId = mac;
                }

                @Override
                public void error(String message) {
                    Log.e("DeviceIdLoader", "device id not read: " + message);
                }
            });
        }
    }

    public static boolean isReady() {
        return !getDeviceId().equals("");
    }

    public static String getDeviceId() {
        if (deviceId.equals("")) {
            // fetchMac keeps the address before it reports it, so it may be known already.
            String mac = macUtils().getMacValue();
            if (mac != null)
                deviceId = mac;
        }
        return deviceId;
    }

    private static MacAddressUtils macUtils() {
        return MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode());
    }
}
