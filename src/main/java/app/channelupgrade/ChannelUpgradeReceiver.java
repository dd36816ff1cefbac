package app.channelupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Carries the "software upgrade is due" notice from ActivityUpgradeDialog to the channel screen,
 * inside the app.
 */
public class ChannelUpgradeReceiver extends BroadcastReceiver {
    public static final String ACTION_CHANNEL_UPGRADE = "com.normedex.channel.ACTION_CHANNEL_UPGRADE";

    public interface ChannelUpgradeListener {
        void onChannelUpgrade();
    }

    private ChannelUpgradeListener listener;

    public static void sendUpgradeBroadcast(Context context) {
        Intent intent = new Intent(ACTION_CHANNEL_UPGRADE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_CHANNEL_UPGRADE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    public void setListener(ChannelUpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ACTION_CHANNEL_UPGRADE.equals(intent.getAction())) {
            listener.onChannelUpgrade();
        }
    }
}
