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
}
