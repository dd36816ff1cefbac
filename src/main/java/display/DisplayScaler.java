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
	 * @param paramContext
	 *            basic context which contains the application resources to be
	 *            altered
	 *
	 **/

	public static Context scaleContext(Context paramContext) {
		// Changes the application context's resources, which every context of the process shares.
		Context localContext = paramContext.getApplicationContext();
		Resources localResources = localContext.getResources();

		float density = localResources.getDisplayMetrics().density;
		float scaledDensity = localResources.getDisplayMetrics().scaledDensity;

		Log.i(logTag, "density:" + density + ",scaledDensity:" + scaledDensity);

		DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
		Configuration localConfiguration = localResources.getConfiguration();
		Log.i(logTag, "displayMetrics.widthPixels:" + localDisplayMetrics.widthPixels);
		Log.i(logTag, "displayMetrics.heightPixels:" + localDisplayMetrics.heightPixels);
		Log.i(logTag, "displayMetrics.density:" + localDisplayMetrics.density);
		Log.i(logTag, "displayMetrics.scaledDensity:" + localDisplayMetrics.scaledDensity);
		Log.i(logTag, "displayMetrics.densityDpi:" + localDisplayMetrics.densityDpi);
		Log.i(logTag, "displayMetrics.xdpi:" + localDisplayMetrics.xdpi);
		Log.i(logTag, "displayMetrics.ydpi:" + localDisplayMetrics.ydpi);

		Log.i(logTag, "config.densityDpi:" + localConfiguration.densityDpi);

		// A font scale of 1.0 keeps the user's font-size setting from enlarging text.
		localConfiguration.fontScale = 1.0F;

		// Screens at least 800 px wide get 160 dpi per 1280 px of width, so 1920 gives 240, 1280
		// gives 160 and 800 gives 100. Narrower screens keep their density.
		if (localDisplayMetrics.widthPixels >= 800) {
			localDisplayMetrics.densityDpi = ((int) (160.0F * (localDisplayMetrics.widthPixels / 1280.0F)));

			localConfiguration.densityDpi = localDisplayMetrics.densityDpi;
		}

		localResources.updateConfiguration(localConfiguration, localDisplayMetrics);

		// From API 24 the returned context carries the new configuration. Older versions rely on
		// updateConfiguration above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return paramContext.createConfigurationContext(localConfiguration);
		} else {
			return paramContext;
		}
	
	}
}
