package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;

import o9.k_2;

/**
 * Restorer for components via saved state mechanism.
 *
 */
public final class SavedStateRestarter {

    /**
     * Private, so instances come only from create().
     */
    private SavedStateRestarter(SavedStateOwner owner) {
	this.owner = owner;
	savedStateRegistry = new androidx.savedstate.SavedStateRegistry();
    }

    public static final Companion Companion = new Companion();

    private final SavedStateOwner owner;

    /**
     * The saved state registry.
     */
    private final androidx.savedstate.SavedStateRegistry savedStateRegistry;

    /**
     * Set once attachToLifecycle completes, so performRestore attaches at most once. It stays
     * false if the state check throws.
     */
    private boolean restored;

    public static final class Companion {
	private Companion() {
	}

	/**
	 * Creates a new instance of [SavedStateRestarter] associated with the
	 * given [owner].
	 */
	public final SavedStateRestarter create(SavedStateOwner owner) {
	    k_2.e(owner, "owner");
	    return new SavedStateRestarter(owner);
	}
    }

    /**
     * Creates a new instance of [SavedStateRestarter] associated with the
     * given [owner].
     */
    public static final SavedStateRestarter create(SavedStateOwner owner) {
	return Companion.create(owner);
    }

    /**
     * Returns the saved state registry.
     */
    public final androidx.savedstate.SavedStateRegistry getSavedStateRegistry() {
	return savedStateRegistry;
    }

    /**
     * Attaches the restarter to the owner's lifecycle.
     *
     * Must be called during the owner's initialization stage, otherwise an
     * [IllegalStateException] is thrown.
     */
    public final void attachToLifecycle() {
	Lifecycle lifecycle = owner.getLifecycle();
	// The check runs before anything is registered, so a rejected call leaves the lifecycle
	// untouched.
	if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
	    throw new IllegalStateException("Restarter must be created only during owner's initialization stage"
		    .toString());
	}
	// The Recreator observer is added first, then the registry is bound to the same lifecycle.
	lifecycle.a(new Recreator(owner));
	savedStateRegistry.e(lifecycle);
	restored = true;
    }

    /**
     * Restores previously saved state, attaching to the lifecycle first if
     * that has not been done yet.
     *
     * When this is called with the owner at Lifecycle.State.STARTED or above,
     * an [IllegalStateException] will be thrown.
     *
     * @param bundle The previously saved state.
     */
    public final void performRestore(Bundle bundle) {
	if (!restored) {
	    attachToLifecycle();
	}
	final Lifecycle lifecycle = owner.getLifecycle();
	// Throws for STARTED and RESUMED. INITIALIZED and CREATED pass.
	if (!(!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED))) {
	    throw new IllegalStateException(
		    "performRestore cannot be called when owner is " + ((Object) lifecycle.getCurrentState()));
	}
	savedStateRegistry.f(bundle);
    }

    /**
     * Saves state into the given bundle.
     *
     * @param bundle The bundle to save data into.
     */
    public final void performSave(Bundle bundle) {
	k_2.e(bundle, "outBundle");
	savedStateRegistry.g(bundle);
    }

}
