package card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the focusable VOD cards and buttons: the view listens to its own clicks, focus changes
 * and touches; subclasses add their behaviour and call these first.
 */
public abstract class ContentDetailBaseView extends RelativeLayout
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    public ContentDetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setSelected(hasFocus);
    }

    /**
     * A touch focuses the view, so a tap works like a focus followed by a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !v.isFocused()) {
            v.requestFocus();
        }
        return false;
    }
}
