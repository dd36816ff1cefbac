package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.callback2.InitHandler;
import app.config2.NoAuthUrlDeployer;
import app.config2.ProjectConfigHandler;
import app.config2.SoftwareUpdater;

/**
 * The host's device state: an Ethernet network with internet access, as a TV box has, whose
 * MAC address is 0A:1B:2C:3D:4E:00 (a box no stand-in account is registered to).
 */
public final class Device {

	private Device() {
	}

	public static void online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
		ethernet.setExtraInfo("0A:1B:2C:3D:4E:00");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernet);
	}

	/**
	 * The app's process-wide state as a new process has it (Robolectric keeps statics across the
	 * tests of a JVM): no start-up result, config or project settings of an earlier test, and no
	 * file provider paths kept from an earlier test's data directory.
	 */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(InitHandler.class, "instance", null);
		ReflectionHelpers.setStaticField(NoAuthUrlDeployer.class, "config", null);
		ReflectionHelpers.setStaticField(ProjectConfigHandler.class, "instance", null);
		ReflectionHelpers.setStaticField(SoftwareUpdater.class, "instance", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}
}
