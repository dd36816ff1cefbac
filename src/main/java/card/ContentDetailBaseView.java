package card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the focusable VOD cards and buttons. The page that holds a card sets its item listeners
 * here; each subclass registers itself for its own clicks, focus changes and touches and passes
 * them on to these listeners.
 */
public abstract class ContentDetailBaseView extends RelativeLayout
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    protected View.OnClickListener clickListener = null;
    protected View.OnFocusChangeListener focusChangeListener = null;
    protected View.OnTouchListener touchListener = null;

    public ContentDetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemFocusChangeListener(View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnItemTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
