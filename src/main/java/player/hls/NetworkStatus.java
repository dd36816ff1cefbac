/*
 * Provides one process-wide wrapper around the system ConnectivityManager for checking the active
 * network. The first call to getInstance fixes which context supplied the service, and later
 * contexts are ignored. Both checks return false when there is no active network.
 */
package player.hls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    private static NetworkStatus instance;

    private ConnectivityManager connectivityManager;

    private NetworkStatus(Context context) {

        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NetworkStatus getInstance(Context context) {

        if (instance == null) {
            instance = new NetworkStatus(context);
        }
        return instance;
    }

    public Boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isAvailable();
    }

    public Boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }
}
