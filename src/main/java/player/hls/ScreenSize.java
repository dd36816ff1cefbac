/*
 * Reports the display size in pixels as a width-and-height Pair. getScreenSize uses the resource
 * display metrics and falls back to the real metrics of the default display only if that call
 * throws.
 */
package player.hls;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

/**
 * 取得螢幕實際解析度
 *
 */
public abstract class ScreenSize {

    // real size of the default display
    @SuppressWarnings("deprecation")
    private static Pair getRealScreenSize(Context c) {
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display, including areas taken by system decorations.
        display.getRealMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    // size from the display metrics of the resources
    @SuppressWarnings("deprecation")
    private static Pair getWindowScreenSize(Context c){
        // These metrics can be smaller than the real display, since they may leave out system
        // bars.
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        Pair<Integer,Integer> result=new Pair<>(metrics.widthPixels,metrics.heightPixels);



        return result;

    }

    public static Pair getScreenSize(Context context) {

        try {
            return getWindowScreenSize(context);
        } catch (Exception e1){
            return getRealScreenSize(context);

        }
    }

}
