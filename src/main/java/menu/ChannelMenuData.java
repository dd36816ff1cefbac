package menu;

/**
 * The data behind one row of a channel line-up page.
 */
public class ChannelMenuData {
}
