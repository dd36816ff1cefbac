/*
 * Reads three boolean preferences from the app's default shared preferences, each keyed by a
 * string resource from PlayerStrings; a key that was never written reads as false.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.chart.PlayerStrings;

public class FlagReader {

	private final Context context;
	private final SharedPreferences prefs;

	public FlagReader(Context context) {
		// Keeping the application context avoids holding on to a shorter-lived context passed in.
		this.context = context.getApplicationContext();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public boolean isFlagC() {
		String flag = context.getString(PlayerStrings.FLAG_C);
		return prefs.getBoolean(flag, false);
	}

	public boolean isFlagD() {
		String flag = context.getString(PlayerStrings.FLAG_D);
		return prefs.getBoolean(flag, false);
	}

	public boolean isFlagE() {
		String flag = context.getString(PlayerStrings.FLAG_E);
		return prefs.getBoolean(flag, false);
	}

}
