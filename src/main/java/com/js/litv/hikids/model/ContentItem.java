package com.js.litv.hikids.model;

import java.io.Serializable;

/**
 * One video entry of the kids content list (getContent), filled by DownloadJSONService from the
 * JSON keys of the same names. Home shows it in a slot: TitleMode is the slot's kind ("0" shows
 * the subtype, "1" the type, "2" neither), the Style images are the slot backgrounds (FocusOut =
 * normal, FocusIn = focused). VideoDisplayNew plays it by its asset id.
 */
public class ContentItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String week = "";
	private String description = "";
	private String type = "";
	private String titleMode = "";
	private String focusOutText = "";
	private String focusInText = "";
	private String focusInImg = "";
	private String focusOutImg = "";
	private String offShelfDate = "";
	private String original = "";
	private String title = "";
	private String subtype = "";
	private String kValue = "";
	private String fileUrl = "";
	private String assetId = "";
	private String image = "";

	public String getWeek() { return week; }
	public void setWeek(String week) { this.week = week; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public void setType(String type) { this.type = type; }
	public String getTypeText() { return type; }
	public void setTitleMode(String titleMode) { this.titleMode = titleMode; }
	public String getKind() { return titleMode; }
	public void setFocusOutText(String focusOutText) { this.focusOutText = focusOutText; }
	public void setFocusInText(String focusInText) { this.focusInText = focusInText; }
	public void setFocusInImg(String focusInImg) { this.focusInImg = focusInImg; }
	public String getFocusBackgroundUrl() { return focusInImg; }
	public void setFocusOutImg(String focusOutImg) { this.focusOutImg = focusOutImg; }
	public String getBackgroundUrl() { return focusOutImg; }
	public String getOffShelfDate() { return offShelfDate; }
	public void setOffShelfDate(String offShelfDate) { this.offShelfDate = offShelfDate; }
	public void setOriginal(String original) { this.original = original; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public void setSubtype(String subtype) { this.subtype = subtype; }
	public String getSubtypeText() { return subtype; }
	public void setKValue(String kValue) { this.kValue = kValue; }
	public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
	public void setAssetId(String assetId) { this.assetId = assetId; }
	public String getContentId() { return assetId; }
	public void setImage(String image) { this.image = image; }
	public String getImageUrl() { return image; }
}
