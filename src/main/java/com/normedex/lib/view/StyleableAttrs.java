package com.normedex.lib.view;

import com.js.litv.home.R;

/**
 * Styleable resource ids, each an alias of the R entry it names.
 */
public abstract class StyleableAttrs {
    public static final int[] BackgroundView = R.styleable.BackgroundView;
    public static final int BackgroundView_mode = R.styleable.BackgroundView_mode;
    public static final int CARD_STYLE = R.styleable.VodContentCard_cardStyle;
    public static final int[] FreeVideoBox = R.styleable.FreeVideoBox;
    public static final int FreeVideoBox_style = R.styleable.FreeVideoBox_boxStyle;
    public static final int HEIGHT = R.styleable.MenuButton_menuHeight;
    public static final int ICON = R.styleable.MenuButton_menuIcon;
    public static final int[] MENU_BUTTON_STYLEABLE = R.styleable.MenuButton;
    public static final int SHOW_LEFT_ICON = R.styleable.MenuButton_showLeftIcon;
    public static final int STYLE = R.styleable.MenuButton_menuStyle;
    public static final int TEXT = R.styleable.MenuButton_menuText;
    public static final int[] VodContentCard = R.styleable.VodContentCard;
    public static final int WIDTH = R.styleable.MenuButton_menuWidth;
    public static final int[] buttonV3 = R.styleable.buttonV3;
    public static final int buttonV3_styleVariant = R.styleable.buttonV3_styleVariant;
    public static final int[] menuPageView = R.styleable.menuPageView;
    public static final int menuPageViewMode = R.styleable.menuPageView_menuPageViewMode;
    public static final int[] vodContentPageView = R.styleable.vodContentPageView;
    public static final int vodContentPageViewPageStyle = R.styleable.vodContentPageView_vodContentPageViewPageStyle;
}
