package image.cache;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * An implementation of {@link DrawableTransition} that transitions
 * between Drawables using {@link android.graphics.drawable.TransitionDrawable}.
 */
public class CrossFadeTransition implements DrawableTransition {
    private final int duration;
    private final boolean crossFadeEnabled;

    /**
     * Creates a new cross fade animation.
     * @param duration transition duration in milliseconds
     */
    public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Object current, Callback callback) {
        // Throws ClassCastException if current is not a Drawable.
        return applyTransition((Drawable) current, callback);
    }

    /**
     * Transitions from the callback's current drawable, or a transparent one,
     * to the given drawable.
     */
    public boolean applyTransition(Drawable current, Callback callback) {
        Drawable previous = callback.getDrawable();
        // TransitionDrawable needs two layers. With no previous drawable, the new one fades in
        // from transparent.
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }

        // Layer 0 is the old drawable and layer 1 the new one. For example, a duration of 300
        // fades from layer 0 to layer 1 over 300 ms.
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { previous, current });
        // When disabled, the old layer stays fully opaque while the new layer fades in over it.
        transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);
        transitionDrawable.startTransition(duration);
        callback.setDrawable(transitionDrawable);
        // Always true, because the callback's drawable has just been replaced.
        return true;
    }
}
