package com.js.litv.hikids.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "play_list" extra between Home and VideoDisplayNew: the category's browse mode (Home's type,
 * VideoDisplayNew's list id), the menu index it came from, the index being played and the items.
 */
public class PlayList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String type = "";
	private int menuIndex = 0;
	private int playIndex = 0;
	private ArrayList<ContentItem> contentList = new ArrayList<ContentItem>();

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getPlayListId() { return type; }
	public void setPlayListId(String id) { this.type = id; }

	public int getMenuIndex() { return menuIndex; }
	public void setMenuIndex(int menuIndex) { this.menuIndex = menuIndex; }
	public int getPlayListIndex() { return menuIndex; }
	public void setPlayListIndex(int index) { this.menuIndex = index; }

	public int getPlayIndex() { return playIndex; }
	public void setPlayIndex(int playIndex) { this.playIndex = playIndex; }
	public int getCurrentIndex() { return playIndex; }
	public void setCurrentIndex(int index) { this.playIndex = index; }

	public void setContentList(ArrayList<ContentItem> contentList) { this.contentList = contentList; }
	public ArrayList<ContentItem> getItems() { return contentList; }
	public void setItems(ArrayList<ContentItem> items) { this.contentList = items; }
}
