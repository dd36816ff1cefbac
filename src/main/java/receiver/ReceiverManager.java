package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Passes the device's system broadcasts (screen, power, network, time, HDMI) to the listeners
 * registered under a context, and tells whether the system has finished booting.
 */
public class ReceiverManager {

    public interface BroadcastListener {
        void onReceive(String action, Intent intent);
    }

    private static final String[] ACTIONS = {
            Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
            Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED,
            ConnectivityManager.CONNECTIVITY_ACTION,
            Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
            "android.intent.action.HDMI_PLUGGED"
    };

    private static ReceiverManager instance = null;
    private final HashMap<Context, BroadcastReceiver> receivers = new HashMap<Context, BroadcastReceiver>();

    public static synchronized ReceiverManager getInstance() {
        if (instance == null)
            instance = new ReceiverManager();
        return instance;
    }

    /** True once the system reports sys.boot_completed = 1. */
    public boolean isBootCompleted() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            return "1".equals(get.invoke(null, "sys.boot_completed"));
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void registerListener(Context context, final BroadcastListener listener) {
        unregisterListener(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onReceive(intent.getAction(), intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS)
            filter.addAction(action);
        context.getApplicationContext().registerReceiver(receiver, filter);
        receivers.put(context, receiver);
    }

    public synchronized void unregisterListener(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null)
            context.getApplicationContext().unregisterReceiver(receiver);
    }
}
