/*
 * Adds display-state fields to BaseItem. Rank defaults to -1, selected and enabled start false,
 * and children is an untyped list left null until assigned.
 */
package ui.item;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ExtendedItem extends BaseItem {

    public int      rank       = -1;
    public Drawable background = null;
    public String   text       = "";
    public float    scale      = 0f;
    public boolean  selected   = false;
    public boolean  enabled    = false;
    public ViewGroup container = null;
    public String   hint       = "";

    public ArrayList children = null;
}
