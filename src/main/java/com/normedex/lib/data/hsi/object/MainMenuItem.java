package com.normedex.lib.data.hsi.object;

import java.util.ArrayList;

/**
 * One main-menu entry. The nested objects start empty, so a parse can fill them in place.
 */
public class MainMenuItem {
	public String appKey = "";
	public String childKey = "";
	public String title = "";
	public MainMenuColorKeys colorKeys = new MainMenuColorKeys();
	public MainMenuIntent itemInfo = new MainMenuIntent();
	public Content content = new Content();

	/**
	 * The entry's page: its layout type, banner image and ads.
	 */
	public static class Content {
		public String layoutType = "";
		public String banner = "";
		public ArrayList<HsiAd> adList = new ArrayList<HsiAd>();
	}
}
