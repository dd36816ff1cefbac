/*
 * FrameLayout that, once given a non-null key listener, sends every key event to it and reports
 * each one consumed, so children get no keys; with no listener, normal dispatch applies.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class NoticeLayout extends FrameLayout
{

    private View.OnKeyListener keyListener = null;

    public NoticeLayout(Context context)
    {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        final int keyCode = event.getKeyCode();
        if (keyListener != null)
        {
            keyListener.onKey(this, keyCode, event);
            return true;
        } else
        {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l)
    {
        keyListener = l;
        super.setOnKeyListener(l);
    }

}
