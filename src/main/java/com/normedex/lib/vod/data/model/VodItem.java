package com.normedex.lib.vod.data.model;

import android.graphics.drawable.Drawable;

/**
 * One box of the free-video page: its title and icon (a resource id, or -1 to use the drawable,
 * or the URL when there is no drawable) and its place in the list.
 */
public class VodItem {
    public int index = 0;
    public String title = "";
    public boolean hideTitle = false;
    public int iconResId = -1;
    public Drawable iconDrawable = null;
    public String iconUrl = "";
    public Object data = null;
}
