package ui.item;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A menu button's data: its text (title), its place in the list (index) and the object it stands
 * for (data).
 */
public class MenuItem extends BaseItem {

    public int index = 0;
    public String key = "";
    public Object data = null;
    public Object menuTarget = null;
    public boolean isEpisode = false;
    public boolean showPlayIcon = false;
    public int imageResourceId = 0;
    public StateListDrawable imageDrawable = null;
    public int leftIconResId = 0;
    public Drawable leftIconDrawable = null;
    public StateListDrawable stateDrawable = null;
}
