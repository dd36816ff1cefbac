package listener;

import android.view.View;

/**
 * Told when focus leaves a list or page at its edge; view is where focus should go next.
 */
public interface ActorItemFocusListener {
    void onFocusLost(View view);
}
