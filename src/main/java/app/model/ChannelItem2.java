package app.model;

/**
 * One entry of a channel menu list: its text and the URL of its image.
 */
public class ChannelItem2 {
	public String title;
	public String imageUrl;
}
