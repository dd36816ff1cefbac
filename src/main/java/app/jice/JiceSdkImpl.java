package app.jice;

import android.content.Context;

import app.analytics.StoreManager;

/**
 * Hands the PUID to the JICE SDK's store as the key its events are sent under.
 */
public class JiceSdkImpl implements JiceSdk {
    private final Context context;

    public JiceSdkImpl(Context context) {
        this.context = context;
    }

    @Override
    public void send(String puid) {
        StoreManager.getInstance(context).setAppKey(puid);
    }
}
