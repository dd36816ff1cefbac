/*
 * A vertical LinearLayout that inflates a title layout into itself and exposes setTitle to change
 * the title's text. Construction inflates and adds the child, reads optional height and width
 * attributes as dp, scales them to pixels and applies them to layout params already attached. Both
 * sizes default to MATCH_PARENT.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import res.Attrs;

public class LitvMainMenuGroupTitle extends LinearLayout {

    int sdkVersion;
    float density;
    private int screenWidth;
    private int screenHeight;
    private int layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    private TextView titleView = null;

    public LitvMainMenuGroupTitle(Context context) { this(context, null); }
    public LitvMainMenuGroupTitle(Context context, AttributeSet attrs) { this(context, attrs, Attrs.mainMenuGroupTitleStyle); }
    public LitvMainMenuGroupTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Strips an sp or dp suffix and requires a whole number, e.g. "40dp" gives 40; any failure
     * returns -1, which readAttributes ignores.
     */
    private int parseDimension(String raw) {
        int result = -1;
        try {
            String clean = raw.replace("sp", "").replace("SP", "")
                    .replace("dp", "").replace("DP", "");
            result = Integer.parseInt(clean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        sdkVersion = Build.VERSION.SDK_INT;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops layout params declared on the inflated root; addView
        // then gives the child this layout's default params.
        View view = inflater.inflate(LayoutIds.main_menu_group_title, null);

        // titleView stays null if the inflated layout has no group_title view, and setTitle then
        // does nothing.
        titleView = (TextView) view.findViewById(ViewIds.group_title);
        addView(view);

        readAttributes(context, attrs);

        // WRAP_CONTENT is skipped so that value is not scaled; an explicit 40 from XML becomes 80
        // at density 2.0.
        if (layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT) layoutHeight *= density;
        if (layoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT) layoutWidth *= density;

        applySize();
    }

    /**
     * Matches raw attribute names in any namespace; values that fail to parse leave the defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
            String key = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            switch (key) {
                case "height":
                    int h = parseDimension(value);
                    if (h != -1) layoutHeight = h;
                    break;
                case "width":
                    int w = parseDimension(value);
                    if (w != -1) layoutWidth = w;
                    break;
            }
        }
    }

    /**
     * Only changes layout params already attached; when getLayoutParams returns null, as it does
     * before any params have been assigned, the size is not applied.
     */
    private void applySize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = layoutWidth;
            lp.height = layoutHeight;
            setLayoutParams(lp);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) titleView.setText(title);
    }
}
