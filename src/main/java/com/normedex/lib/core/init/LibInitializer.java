package com.normedex.lib.core.init;

import android.content.Context;

import app.device2.DeviceIdentity;
import app.mac.MacAddressUtils;
import app.net2.ApiConnection;
import device.info.DeviceInfoProvider;
import image.loader.ImageCache;

/**
 * Sets up the shared library parts that a screen started on its own (without the home screen's
 * InitHandler) relies on: the API connection and the image cache.
 */
public class LibInitializer {

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        // The same values InitHandler hands to the connection.
        ApiConnection.getInstance().setup(appContext,
                MacAddressUtils.getDefaultInstanceNamed(DeviceIdentity.getProjectCode()).getMacValue(),
                DeviceIdentity.getProjectCode(),
                DeviceInfoProvider.DeviceType.tv);
        ImageCache.getInstance().init(appContext);
    }
}
