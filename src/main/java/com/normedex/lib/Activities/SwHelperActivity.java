/*
 * Shows an image and lets the D-pad step back and forth through a short sequence of images, and
 * closes on Enter or the D-pad center key. onCreate inflates the layout, finds the image view,
 * shows the first image through advanceIcon(0), and takes focus so key events reach the activity.
 * dispatchKeyEvent acts on key releases and moves through the images through advanceIcon.
 * advanceIcon clamps the shared currentIndex and picks the image set by API level.
 */
package com.normedex.lib.Activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.loopj.android.image.SmartImageView;

import app.res3.PrimaryResIds;
import app.res3.RatingCodes;
import app.res3.SecondaryResIds;

public class SwHelperActivity extends Activity {
    SmartImageView posterView;
    /**
     * Both sets hold two entries, so every valid index is 0 or 1.
     */
    int[] legacyIcons = { RatingCodes.legacyStep1, RatingCodes.legacyStep2 };
    int[] modernIcons = { RatingCodes.modernStep1, RatingCodes.modernStep2 };
    /**
     * Kept across key presses and shared by both sets, since both have the same length.
     */
    int currentIndex = 0;

    /**
     * Moves the current index by delta, clamped to the active image set, and returns that image's resource id.
     * Uses the legacy set below API 23.
     */
    private int advanceIcon(final int delta) {
        int nextIndex = currentIndex + delta;
        final int fallbackTail = legacyIcons.length - 1;
        final boolean useModern = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        int ceiling = useModern ? modernIcons.length - 1 : fallbackTail;

        // Worked case: at index 1 with delta +1, nextIndex is 2 and is clamped to ceiling 1. At
        // index 0 with delta -1, nextIndex is -1 and becomes 0.
        if (nextIndex > ceiling) {
            nextIndex = ceiling;
        } else if (nextIndex < 0) {
            nextIndex = 0;
        }

        // Stored before the lookup so the next call starts from the clamped position and not the
        // raw sum.
        currentIndex = nextIndex;
        return useModern ? modernIcons[currentIndex] : legacyIcons[currentIndex];
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are handled on release only
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Down presses go to default handling, so each handler below runs on the release or
            // another non-down action.
            return super.dispatchKeyEvent(event);
        }

        int code = event.getKeyCode();

        // Enter-like keys close activity
        if (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_CENTER) {
            finish();
            return true;
        }

        // Up -> previous
        if (code == KeyEvent.KEYCODE_DPAD_UP) {
            posterView.setImageResource(advanceIcon(-1));
            return true;
        }

        // Down/Right -> next
        if (code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            posterView.setImageResource(advanceIcon(+1));
            return true;
        }

        // Left is an alias for previous
        if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
            posterView.setImageResource(advanceIcon(-1));
            return true;
        }

        // Keys not handled above, such as Back, keep their default behavior.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SecondaryResIds.secondaryResId);

        posterView = (SmartImageView) findViewById(PrimaryResIds.primaryResId);

        posterView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false means the view consumes no keys here, so they go on to normal
                // handling.
                return false;
            }
        });

        // A delta of 0 leaves the index at 0 on start and returns the first image of the active
        // set.
        posterView.setImageResource(advanceIcon(0));
        posterView.requestFocus();
    }
}
