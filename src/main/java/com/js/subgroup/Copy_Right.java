/*
 * A static panel that only inflates the set_copy_right layout into itself, with no state or
 * listeners.
 */
package com.js.subgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.js.litv.home.R;

public class Copy_Right extends RelativeLayout{


    public Copy_Right(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.set_copy_right, this);
    }

}
