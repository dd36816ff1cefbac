package app.res;

import com.js.litv.home.R;

/**
 * Layout resource ids, each an alias of the R entry it names.
 */
public abstract class ChannelListLayouts {
    public static final int channelItem = R.layout.channel_item;
    public static final int channelList = R.layout.channel_list;
    public static final int channelListView = R.layout.channel_list_view;
    public static final int channel_menu = R.layout.channel_menu;
    public static final int dialogChannelSetting = R.layout.dialog_channel_setting;
    public static final int dialogLayout = R.layout.dialog_layout;
    public static final int imageItem = R.layout.image_item;
    public static final int imageItemAlt = R.layout.image_item_alt;
    public static final int imageTextItem = R.layout.image_text_item;
    public static final int leftItemLayout = R.layout.left_item_layout;
    public static final int lineupPageView = R.layout.lineup_page_view;
    public static final int lineupPanel = R.layout.lineup_panel;
    public static final int listItemLayout = R.layout.list_item_layout;
    public static final int menuItemLayout = R.layout.menu_item_layout;
    public static final int pipView = R.layout.pip_view;
    public static final int pip_ijk_video_view = R.layout.pip_ijk_video_view;
    public static final int playlistItem = R.layout.playlist_item;
    public static final int programItem = R.layout.program_item;
    public static final int rightItemLayout = R.layout.right_item_layout;
    public static final int smartImageItem = R.layout.smart_image_item;
    public static final int smartImageItemAlt = R.layout.smart_image_item_alt;
}
