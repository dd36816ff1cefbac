package baseview;

import android.content.Context;
import android.util.AttributeSet;

import card.ContentDetailBaseView;

/**
 * A focusable item of a detail view (an actor or menu entry) that shows its focus as selection.
 */
public class FocusableView extends ContentDetailBaseView {

    public FocusableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the listeners before the view is thrown away.
     */
    public void release() {
        setOnClickListener(null);
        setOnFocusChangeListener(null);
        clickListener = null;
        focusChangeListener = null;
        touchListener = null;
    }
}
