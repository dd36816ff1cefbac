package baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import card.ContentDetailBaseView;

/**
 * A focusable item of a detail view (an actor or menu entry) that shows its focus as selection.
 */
public class FocusableView extends ContentDetailBaseView {

    public FocusableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setSelected(hasFocus);
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * The touch is never consumed here, so a click still follows it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(v, event);
        }
        return false;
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
