/*
 * Builds a list of installed apps whose package names contain one of a fixed set of fragments, one
 * line per app, showing a version string made from the app's versionCode followed by its label.
 * The whole list is built once in the constructor. Its text size is chosen from the display
 * metrics.
 */
package com.js.subgroup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

import java.util.List;

public class Version_Info extends RelativeLayout {

    private Context context;
    private LinearLayout itemLayout;

    TextView firstVersionText;
    TextView secondVersionText;
    TextView thirdVersionText;

    public Version_Info(Context context, AttributeSet attrs) {
        super(context, attrs);
        populateVersionInfo(context);
    }

    public void populateVersionInfo(Context context) {
        this.context = context;
        View.inflate(context, R.layout.set_version_info, this);

        // The size is 24 sp unless the screen is not the density-2, 1920×1080 case and
        // scaledDensity is exactly 1.15, which gives 26; for example, density 1.5 with
        // scaledDensity 1.15 gives 26.
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        float textSize = 24;
        if (density == 2 && width == 1920 && height == 1080) {
            textSize = 24;
        } else {
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            if (scaledDensity == 1.15f) {
                textSize = 26;
            }
        }

        itemLayout = (LinearLayout) findViewById(R.id.layout_item);

        PackageManager pm = context.getPackageManager();
        // Flags of 0 request each installed package without extra details; every name is logged
        // before it is matched.
        List<PackageInfo> packageList = this.context.getPackageManager().
                getInstalledPackages(0);
        for (PackageInfo pi : packageList) {
            Log.e("litv", pi.packageName);
            // Every test is a substring match, so any package whose name merely contains one of
            // these fragments is listed too.
            if (pi.packageName.indexOf("com.normedex.channel.service") != -1
                    || pi.packageName.indexOf("com.js.litv.freevideo") != -1
                    || pi.packageName.indexOf("com.js.launcher") != -1
                    || pi.packageName.indexOf("com.js.litv.kod") != -1
                    || pi.packageName.indexOf("com.js.litv.hikids") != -1
                    || pi.packageName.indexOf("com.js.litv.home") != -1
                    || pi.packageName.indexOf("com.normedex.login") != -1
                    || pi.packageName.indexOf("com.normedex.luservice") != -1
                    || pi.packageName.indexOf("com.js.litv.preferences") != -1
                    || pi.packageName.indexOf("com.js.litv.purchase") != -1
                    || pi.packageName.indexOf("com.js.litv.settings") != -1
                    || pi.packageName.indexOf("com.js.litv.vod") != -1
                    || pi.packageName.contains("com.normedex.cable.home")
                    || pi.packageName.contains("com.normedex.free.home")
                    ) {
                TextView verView = new TextView(this.context);
                verView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                String verTxt = "";
                String versionNum = pi.versionCode + "";
                try {
                    // The first digit becomes the major number, digits two and three the minor,
                    // and four and five the patch, parsed so that leading zeros drop. For example,
                    // 10203 gives v1.2.3 and 20015 gives v2.0.15. Digits after the fifth are
                    // ignored, and a code with fewer than five digits throws, which falls back to
                    // "1".
                    verTxt = "v" + versionNum.charAt(0) + "." + Integer.parseInt(versionNum.substring(1, 3)) + "." + Integer.parseInt(versionNum.substring(3, 5));
                } catch (Exception e) {
                    verTxt = "1";
                }
                // A tab separates the version from the label that PackageManager reports for the
                // app.
                verTxt += "\t" + pm.getApplicationLabel(pi.applicationInfo);
                verView.setText(verTxt);

                // Each entry stays on one line, and long text is cut with an ellipsis at the end.
                verView.setSingleLine(true);
                verView.setLines(1);
                verView.setEllipsize(TextUtils.TruncateAt.END);
                verView.setMarqueeRepeatLimit(-1);
                // Rows are appended in the order the package list returns them.
                itemLayout.addView(verView);
            }
        }
    }

    @Override
    public void setNextFocusLeftId(int nextFocusLeftId) {
        firstVersionText.setNextFocusLeftId(nextFocusLeftId);
        secondVersionText.setNextFocusLeftId(nextFocusLeftId);
        thirdVersionText.setNextFocusLeftId(nextFocusLeftId);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
