package display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Class which contains the logic to resize and scale all the resources loaded
 * by the application. This is triggered each time the application allocates a
 * context.
 */

public abstract class DisplayScaler {

	/** Log identifier, allowing us to easily find this output in the logger */
	public static String logTag = "DisplayManager";

	/**
	 * Updates the screen resources based on the provided context.
	 * 
	 * @param context
	 *            basic context which contains the application resources to be
	 *            altered
	 *
	 **/

	public static Context scaleContext(Context context) {
		// Changes the application context's resources, which every context of the process shares.
		Context appContext = context.getApplicationContext();
		Resources resources = appContext.getResources();

		float density = resources.getDisplayMetrics().density;
		float scaledDensity = resources.getDisplayMetrics().scaledDensity;

		Log.i(logTag, "density:" + density + ",scaledDensity:" + scaledDensity);

		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		Log.i(logTag, "displayMetrics.widthPixels:" + displayMetrics.widthPixels);
		Log.i(logTag, "displayMetrics.heightPixels:" + displayMetrics.heightPixels);
		Log.i(logTag, "displayMetrics.density:" + displayMetrics.density);
		Log.i(logTag, "displayMetrics.scaledDensity:" + displayMetrics.scaledDensity);
		Log.i(logTag, "displayMetrics.densityDpi:" + displayMetrics.densityDpi);
		Log.i(logTag, "displayMetrics.xdpi:" + displayMetrics.xdpi);
		Log.i(logTag, "displayMetrics.ydpi:" + displayMetrics.ydpi);

		Log.i(logTag, "config.densityDpi:" + config.densityDpi);

		// A font scale of 1.0 keeps the user's font-size setting from enlarging text.
		config.fontScale = 1.0F;

		// Screens at least 800 px wide get 160 dpi per 1280 px of width, so 1920 gives 240, 1280
		// gives 160 and 800 gives 100. Narrower screens keep their density.
		if (displayMetrics.widthPixels >= 800) {
			displayMetrics.densityDpi = ((int) (160.0F * (displayMetrics.widthPixels / 1280.0F)));

			config.densityDpi = displayMetrics.densityDpi;
		}

		resources.updateConfiguration(config, displayMetrics);

		// From API 24 the returned context carries the new configuration. Older versions rely on
		// updateConfiguration above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.createConfigurationContext(config);
		} else {
			return context;
		}
	
	}
}
