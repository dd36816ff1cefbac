/*
 * Stores a SavedStateOwner on a view as a tag under a fixed resource key.
 */
package savedstate;

import android.view.View;

import o9.k_2;

public abstract class RestarterViewUtils {
    public static final void setRestarter(View view, SavedStateOwner restarter) {
	k_2.e(view, "<this>");
	view.setTag(ResourceIds.restarterTagKey, restarter);
    }
}
