package testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The box's framework overlay: a TV starts out of touch mode (config_defaultInTouchMode is false),
 * which a view reads before its window is attached, e.g. a dialog's button asking for focus.
 */
@Implements(Resources.class)
public class BoxResources extends ShadowResources {
	private static int defaultInTouchMode;
	@RealObject
	private Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		if (defaultInTouchMode == 0) {
			defaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
		}
		if (id == defaultInTouchMode) {
			return false;
		}
		return reflector(ResourcesReflector.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
