package com.js.litv.hikids.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One menu entry of the kids menu (getMenu). DownloadJSONService fills it from the JSON keys of
 * the same names; Home reads it: the browse mode is its type, the Style images and text colours
 * are the button looks (FocusOut = normal, FocusIn = selected, Expand = selected while its
 * contents hold the focus), and Case/CaseValue, QEPlayCase/QEPlayCaseValue are the two key/value
 * pairs a content entry (getContent) must match to belong here.
 */
public class CategoryItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String title = "";
	private String browseMode = "";
	private final HashMap<String, String> descriptions = new HashMap<String, String>();
	private final HashMap<String, String> topics = new HashMap<String, String>();
	private String expandImg = "";
	private String focusOutText = "";
	private String focusInText = "";
	private String focusOutImg = "";
	private String focusInImg = "";
	private String clickAction = "";
	private String parentId = "";
	private String itemType = "";
	private String banner = "";
	private String matchKey = "";
	private String matchValue = "";
	private String secondMatchKey = "";
	private String secondMatchValue = "";
	private String playCase = "";
	private String additionalPlayCase = "";
	private ArrayList<CategoryItem> subItems = null;
	private ArrayList<ContentItem> contents = new ArrayList<ContentItem>();

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getBrowseMode() { return browseMode; }
	public void setBrowseMode(String browseMode) { this.browseMode = browseMode; }
	/** "SeqPlay", "Play", "PlayCat", or "" for a banner-only entry. */
	public String getType() { return browseMode; }

	public void putDescription(String week, String text) { descriptions.put(week, text); }
	public String getDescription(String week) { return descriptions.get(week); }
	public void putTopic(String week, String text) { topics.put(week, text); }
	public String getTopic(String week) { return topics.get(week); }

	public void setExpandImg(String expandImg) { this.expandImg = expandImg; }
	public String getContentImageUrl() { return expandImg; }
	public void setFocusOutText(String focusOutText) { this.focusOutText = focusOutText; }
	public String getTextColor() { return focusOutText; }
	public void setFocusInText(String focusInText) { this.focusInText = focusInText; }
	public String getFocusTextColor() { return focusInText; }
	public void setFocusOutImg(String focusOutImg) { this.focusOutImg = focusOutImg; }
	public String getImageUrl() { return focusOutImg; }
	public void setFocusInImg(String focusInImg) { this.focusInImg = focusInImg; }
	public String getMenuImageUrl() { return focusInImg; }

	public void setClickAction(String clickAction) { this.clickAction = clickAction; }
	public void setParentId(String parentId) { this.parentId = parentId; }
	public void setItemType(String itemType) { this.itemType = itemType; }
	public void setBanner(String banner) { this.banner = banner; }
	public String getBannerUrl() { return banner; }

	public void setCase(String matchKey) { this.matchKey = matchKey; }
	public String getMatchKey() { return matchKey; }
	public void setCaseValue(String matchValue) { this.matchValue = matchValue; }
	public String getMatchValue() { return matchValue; }
	public void setQePlayCase(String secondMatchKey) { this.secondMatchKey = secondMatchKey; }
	public String getSecondMatchKey() { return secondMatchKey; }
	public void setQePlayCaseValue(String secondMatchValue) { this.secondMatchValue = secondMatchValue; }
	public String getSecondMatchValue() { return secondMatchValue; }
	public void setPlayCase(String playCase) { this.playCase = playCase; }
	public void setAdditionalPlayCase(String additionalPlayCase) { this.additionalPlayCase = additionalPlayCase; }

	public ArrayList<CategoryItem> getSubItems() { return subItems; }
	public void setSubItems(ArrayList<CategoryItem> subItems) { this.subItems = subItems; }
	public ArrayList<CategoryItem> getSubCategories() { return subItems; }

	public void clearContents() { contents.clear(); }
	public void addContent(ContentItem content) { contents.add(content); }
	public ArrayList<ContentItem> getContents() { return contents; }
	public ArrayList<ContentItem> getContentList() { return contents; }
}
