/*
 * Decides whether the device is online and tells registered ConnectionListeners when connectivity
 * changes. After register hooks a receiver to connectivity broadcasts, each broadcast runs
 * handleNetworkChange. That method computes isOnline from a transport check, an
 * internet-capability check and, off the main thread, a DNS lookup of fixed hosts, then calls
 * onConnected or disconnect on every stored listener. A dispatching flag shared by the add, remove
 * and dispatch methods keeps the listener map from changing in place while it is iterated. None of
 * this state is synchronized.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.normedex.lib.utils.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.connection.ConnectionListener;

/**
 * Process-wide holder that checks connectivity and, on each connectivity broadcast, calls onConnected
 * or disconnect on every registered listener.
 */
public class NetworkHandler {

    /**
     * Context used for system services and receiver registration; any non-null context passed to
     * the capability checks replaces it.
     */
    private Context context = null;
    /**
     * Listener map keyed by the listener's hashCode as a decimal string.
     */
    private HashMap connections = null;
    /**
     * Keys removed during dispatch; removePending applies them after the loop.
     */
    private ArrayList pendingRemovals = null;
    /**
     * True only inside handleNetworkChange's listener loop.
     */
    private boolean dispatching = false;
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private boolean registered = false;
    /**
     * Context the receiver was registered on, kept so unregister uses that one even after the
     * context field is replaced.
     */
    private Context registeredContext = null;
    private final String[] dnsHosts = new String[] {
            "proxy01.example",
            "proxy02.example",
            "proxy03.example"
    };

    private NetworkHandler( Context context )
    {
        this.context = context;
        this.connections = new HashMap();
        this.pendingRemovals = new ArrayList();
        this.registered = false;
    }

    private static NetworkHandler instance = null;
    /**
     * Creates the single instance lazily, without synchronization; the context from the first call
     * is kept, and later arguments are ignored here.
     */
    public static NetworkHandler getInstance(Context context)
    {
        if ( instance == null)
        {
            instance = new NetworkHandler(context);
        }

        return instance;
    }

    public void addConnection(ConnectionListener connLic )
    {
        if ( connLic == null )
        {
            return;
        }

        // Listeners are keyed by their hash code as a string. Adding the same listener twice
        // stores it once, and two listeners with equal hash codes replace each other.
        // During dispatch the map is being iterated, so the addition goes to a copy.
        if (this.dispatching)
        {
            // The loop keeps iterating the old map, so a listener added during dispatch is not
            // called until the next broadcast.
            this.connections = new HashMap(this.connections);
        }
        this.connections.put(""+connLic.hashCode(), connLic);
    }

    public void removeConnection(ConnectionListener connLic )
    {
        if ( connLic == null )
        {
            return;
        }

        if (this.dispatching)
        {
            // Queued by key and applied in removePending once the loop ends, because removing from
            // a HashMap mid-iteration makes its iterator throw ConcurrentModificationException.
            this.pendingRemovals.add(""+connLic.hashCode());
        }
        else
        {
            this.connections.remove(""+connLic.hashCode());
        }
    }

    /**
     * Online when a network transport and internet capability are present and,
     * off the main thread, the DNS lookup succeeds.
     */
    public boolean isOnline(Context context)
    {
        boolean bHasNetworkTransport = hasNetworkTransport(context);
        boolean bHasInternetCapability = hasInternetCapability(context);
        // On the main thread, where Android forbids network calls, the DNS check is skipped and
        // counts as passed; all three checks must hold.
        boolean bDnsOk = !isMainThread() ? checkDns() : true;
        return bHasNetworkTransport && bHasInternetCapability && bDnsOk;
    }

    /**
     * Resolves each host in order and logs its address. The first UnknownHostException stops the
     * loop and returns false, so if the second host fails, the third is never tried. Any other
     * exception is printed and the result stays true.
     */
    public boolean checkDns() {
        Log.e("NetworkHandler", "check DNS start");
        if (isMainThread()) return true;

        String dnsHost = "";
        boolean bDnsSuccess = true;

        try{
            for (String host : dnsHosts) {
                dnsHost = host;
                Log.e("NetworkHandler", dnsHost + ": " + InetAddress.getByName(dnsHost).getHostAddress());
            }

        }catch (UnknownHostException uh){
            Log.e("NetworkHandler", "UnknownHostException :" + dnsHost);
            // network is disconnected
            bDnsSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("NetworkHandler", "check DNS finish");
        return bDnsSuccess;
    }

    public boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    public boolean isRegistered() {
        return this.registered;
    }

    /**
     * On API 23 and later (SDK above LOLLIPOP_MR1) it asks the active network for the internet
     * capability; earlier versions accept a connected Wi-Fi, mobile, Ethernet or VPN network. No
     * service, no active network or any exception gives false.
     */
    public boolean hasInternetCapability(Context context) {
        try {
            if (context != null) {
                this.context = context;
            }
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( cm != null)
            {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities nwc = cm.getNetworkCapabilities(activeNetwork);
                        if (nwc != null) {
                            return nwc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        }
                    }
                } else {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {
                        return (ni.getType() == ConnectivityManager.TYPE_WIFI
                                || ni.getType() == ConnectivityManager.TYPE_MOBILE
                                || ni.getType() == ConnectivityManager.TYPE_ETHERNET
                                || ni.getType() == ConnectivityManager.TYPE_VPN);
                    }
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same structure as hasInternetCapability, but on API 23 and later it requires a cellular,
     * Ethernet, Wi-Fi, Wi-Fi Aware or VPN transport; the older branch is identical to that
     * method's.
     */
    public boolean hasNetworkTransport(Context context) {
        try {
            if (context != null) {
                this.context = context;
            }

            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( cm != null)
            {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities nwc = cm.getNetworkCapabilities(activeNetwork);
                        if (nwc != null) {
                            return (nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ||
                                    nwc.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
                        }
                    }
                } else {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {
                        return (ni.getType() == ConnectivityManager.TYPE_WIFI
                                || ni.getType() == ConnectivityManager.TYPE_MOBILE
                                || ni.getType() == ConnectivityManager.TYPE_ETHERNET
                                || ni.getType() == ConnectivityManager.TYPE_VPN);
                    }
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null context ends the call before any listener is notified, so no listener hears about
     * that broadcast.
     */
    public void handleNetworkChange(Context context)
    {
        if ( this.connections == null)
            return;

        if ( context == null)
            return;

        boolean isOnline = isOnline(context);
        ConnectionListener item;
        // Set before iterating so that removeConnection calls made from inside onConnected or
        // disconnect are queued rather than applied.
        this.dispatching = true;
        Iterator itor = connections.entrySet().iterator();
        while (itor.hasNext())
        {
            Map.Entry entry = (Map.Entry)itor.next();
            item = (ConnectionListener)entry.getValue();
            if ( item != null )
            {
                if ( isOnline) {
                    item.onConnected();
                }
                else {
                    item.disconnect();
                }
            }
            else
            {
                // Entries whose value is null are dropped through the iterator, the one way
                // HashMap allows removal during iteration.
                itor.remove();
            }
        }

        // Queued removals are applied before the flag is cleared, so a later removeConnection goes
        // straight to the map.
        removePending();
        this.dispatching = false;
    }

    private void removePending()
    {
        for ( int i = 0; i < this.pendingRemovals.size(); i++)
        {
            String itemKey = (String)this.pendingRemovals.get(i);
            this.connections.remove(itemKey);
        }

        this.pendingRemovals.clear();
    }

    /**
     * Forwards the broadcast's context, which then also replaces the stored context inside the
     * capability checks.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkHandler.this.handleNetworkChange(context);
        }
    }

    /**
     * Listens for the CONNECTIVITY_CHANGE action on the stored context. A second call does
     * nothing, and if registration throws, the error is printed and registered stays false.
     */
    public void register()
    {
        if ( this.registered)
            return;

        try {

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.connectivityReceiver, filter);
            this.registeredContext = this.context;
            this.registered = true;
        }
        catch( Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters from the context recorded at register time; on failure the flag stays true, so a
     * later call tries again.
     */
    public void unregister()
    {
        if ( !this.registered)
            return;

        try {
            this.registeredContext.unregisterReceiver(this.connectivityReceiver);
            this.registered = false;
        }
        catch( Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
