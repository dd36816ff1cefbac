package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.net.InetAddress;

/**
 * The three network checks of the network tester: a connected network, a network that offers
 * internet, and the config server's name resolving.
 */
public class NetworkStatus {

    private static NetworkStatus instance;
    private final ConnectivityManager connectivityManager;

    private NetworkStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatus(context);
        }
        return instance;
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isReachable(Context context) {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Must not run on the main thread: it resolves the config server's host name.
     */
    public boolean isDomainResolvable() {
        try {
            InetAddress.getByName("proxy01.config.example");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
