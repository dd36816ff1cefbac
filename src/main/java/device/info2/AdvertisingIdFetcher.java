/*
 * Looks up the Google Play Services advertising ID on a background thread and hands the outcome to
 * a callback on the main thread. fetch checks its arguments, starts a thread that calls
 * AdvertisingIdClient.getAdvertisingIdInfo, then posts either onFail or onGoogleAdInfoCallback to
 * a main-looper Handler. AdvertisingIdInfo wraps the returned info and maps an ID equal to the
 * compared literal, ignoring case, to an empty string.
 */
package device.info2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public abstract  class AdvertisingIdFetcher {

    public interface AdvertisingIdCallback {
        void onFail(String message);
        void onGoogleAdInfoCallback(AdvertisingIdInfo advertisingIdInfo);
    }

    public static void fetch(final Context context, final AdvertisingIdCallback callback) {
        // With no callback there is nowhere to report, so the call does nothing.
        if (callback == null) return;
        if (context == null) {
            // Unlike every other outcome, this failure is delivered at once on the caller's
            // thread, not posted.
            callback.onFail("context is null");
            return;
        }
        // Bound to the main looper, so callbacks run on the UI thread whichever thread called
        // fetch.
        final Handler handler = new Handler(Looper.getMainLooper());
        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the worker
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if(info == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(" info is null");
                            }
                        });
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onGoogleAdInfoCallback(new AdvertisingIdInfo(info));
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    public static class AdvertisingIdInfo {

        private final AdvertisingIdClient.Info info;
        public AdvertisingIdInfo(AdvertisingIdClient.Info info) {
            this.info = info;
        }

        public String getId() {
            // An instance built with null info reports an empty ID.
            if (info == null) return "";
            String id = info.getId();
            if (id.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                id = "";
            }
            return id;
        }

        public boolean isAdTrackingLimited() {
            return info.isLimitAdTrackingEnabled();
        }
    }
}
