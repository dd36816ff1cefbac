/*
 * Shows paging text with up and down arrows, either as "page/total 頁" or as "item/total",
 * depending on baseMode. The constructor inflates a layout picked by VersionChecker and hides both
 * arrows and the page suffix. setup stores the counts and works out the page count,
 * updatePageFromIndex turns an item index into a page, and refreshView redraws the text and the
 * arrows. The plain setters only store values, so refreshView or updatePageFromIndex must run
 * before they show. Arrow clicks go to whatever listeners the caller supplies.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;

import version.VersionChecker;

/**
 * 此 Class 指定於換頁時動態刷新之頁碼資訊。
 * @deprecated
 */
@Deprecated
public class PageIndicator extends RelativeLayout
{
	private Context context = null;

	private View rootView = null;

	private ImageView arrowUpView = null, arrowDownView = null; // 上下頁面訊號箭頭欄位

	private TextView indicatorText = null; // 當前頁數指示欄位

	private TextView pageSuffixView = null;

	private String indicatorValue = ""; // 當前頁數指示內容

	/**
	 * Shown as focusId+1 in mode 1; set only through setFocId.
	 */
	private int focusId = 0; // 目前焦點順位

	private int pageId = 0; // 目前頁數

	private int pageCount = 0; // 當前資料總頁數

	private int dataCount = 0; // 目前子資料總筆數

	private int itemsPerPage = 0; // 規定每頁可呈現之資料筆數

	private int baseMode = 0; // 決定計頁方式

	/**
	 * 設定傳遞。
	 *
	 * @param context
	 *            設定傳遞。
	 * @param attrs
	 *            設定傳遞。
	 */
	public PageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int layoutId = 0;

		// Version 0 selects the legacy layout; any other value uses the standard one.
		if (VersionChecker.getVersion(context) == 0)
		{
			layoutId = LayoutIds.PAGE_INDICATOR_LEGACY;
		}
		else if (VersionChecker.getVersion(context) == 1)
		{
			layoutId = LayoutIds.PAGE_INDICATOR;
		}
		else
		{
			layoutId = LayoutIds.PAGE_INDICATOR;
		}

		rootView = inflater.inflate(layoutId, this);

		arrowUpView = (ImageView) rootView.findViewById(ResourceIds.RESOURCE_ID_MULTI_LINE_INDICATOR_ARROW_UP);
		arrowDownView = (ImageView) rootView.findViewById(ResourceIds.RESOURCE_ID_MULTI_LINE_INDICATOR_ARROW_DOWN);

		indicatorText = (TextView) rootView.findViewById(ResourceIds.RESOURCE_ID_MULTI_LINE_INDICATOR_TEXT);

		this.pageSuffixView = (TextView) this.rootView.findViewById(ResourceIds.RESOURCE_ID_MULTI_LINE_INDICATOR_PAGE);

		arrowUpView.setVisibility(INVISIBLE);
		arrowDownView.setVisibility(INVISIBLE);

		// The suffix stays hidden until setBaseOn(0) or a refreshView in mode 0 shows it.
		this.pageSuffixView.setVisibility(GONE);
	}

	/**
	 * 重設為無資料狀態。
	 */
	public void reset()
	{
		arrowUpView.setVisibility(View.INVISIBLE);
		arrowDownView.setVisibility(View.INVISIBLE);

		// Only the views are reset; the stored counts stay, so the next refreshView shows them
		// again.
		indicatorText.setText("0/0");

		this.pageSuffixView.setVisibility(View.GONE);
	}

	/**
	 * 設定每頁筆數、資料總筆數與計頁方式，並計算總頁數。
	 */
	public void setup(int itemsPerPage, int dataCount, int baseMode)
	{
		this.baseMode = baseMode;
		this.dataCount = dataCount;
		this.itemsPerPage = itemsPerPage;
		// Rounds up in float: 13 items at 6 per page give 3 pages.
		this.pageCount = (int) Math.ceil((float) dataCount / itemsPerPage);
	}

	/**
	 * 設定當前頁面資訊之計數與顯示。
	 *
	 * @param index
	 *            當前項目順位。
	 * @return 無回傳值。
	 */
	public void updatePageFromIndex(int index)
	{
		// Guards the division below until setup has given a non-zero page size.
		if (this.itemsPerPage == 0)
			return;

		// set page id (index) -> index / count of page, ex : 3 / 4 -> 0
		pageId = index / this.itemsPerPage;

		// refresh view
		refreshView();
	}

	/**
	 * 處理刷新當前頁碼裝態。
	 *
	 * @return 無回傳值。
	 */
	public void refreshView()
	{
		// Modes other than 0 and 1 keep the previous indicatorValue and leave the suffix
		// unchanged.
		switch (baseMode)
		{
		case 0:
		if (pageSuffixView.getVisibility() != View.VISIBLE)
			pageSuffixView.setVisibility(View.VISIBLE);

		// For example, pageId 1 of 3 pages shows "2/3 頁".
		indicatorValue = (pageId+1) + "/" + pageCount + " 頁";
		break;
		case 1:
		if (pageSuffixView.getVisibility() != View.INVISIBLE)
			pageSuffixView.setVisibility(View.INVISIBLE);

		// For example, focusId 4 of 13 items shows "5/13".
		indicatorValue = (focusId+1) + "/" + dataCount;
		break;
		}

		indicatorText.setText(indicatorValue);

		// The current states are read first so that each arrow's visibility is set only when it
		// changes.
		int downVisibility = arrowDownView.getVisibility(); // Current View State

		int upVisibility = arrowUpView.getVisibility(); // Current View State

		// Tested before pageId == 0, so a single-page list shows no arrows even on its first page.
		if (pageCount <= 1)
		{
			if (upVisibility != View.INVISIBLE)
				arrowUpView.setVisibility(View.INVISIBLE);

			if (downVisibility != View.INVISIBLE)
				arrowDownView.setVisibility(View.INVISIBLE);
		}
		else if (pageId == 0)
		{
			if (downVisibility != View.VISIBLE)
				arrowDownView.setVisibility(View.VISIBLE);

			if (upVisibility != View.INVISIBLE)
				arrowUpView.setVisibility(View.INVISIBLE);
		}
		else if (pageId == pageCount - 1)
		{
			if (downVisibility != View.INVISIBLE)
				arrowDownView.setVisibility(View.INVISIBLE);

			if (upVisibility != View.VISIBLE)
				arrowUpView.setVisibility(View.VISIBLE);
		}
		else
		{
			if (downVisibility != View.VISIBLE)
				arrowDownView.setVisibility(View.VISIBLE);

			if (upVisibility != View.VISIBLE)
				arrowUpView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return super.dispatchKeyEvent(event);
	}

	public int getPageId()
	{
		return pageId;
	}

	/**
	 * 設定當前頁面之下箭頭按鈕功能。
	 *
	 * @param listener
	 *            設定當前頁面之下箭頭按鈕功能。
	 * @return 無回傳值。
	 */
	public void setArrowDownClickListener(View.OnClickListener listener)
	{
		// A null listener is ignored and any previous listener is kept.
		if (listener == null)
			return;

		this.arrowDownView.setClickable(true);
		this.arrowDownView.setOnClickListener(listener);
	}

	/**
	 * 設定當前頁面之上箭頭按鈕功能。
	 *
	 * @param listener
	 *            設定當前頁面之上箭頭按鈕功能。
	 * @return 無回傳值。
	 */
	public void setArrowUpClickListener( View.OnClickListener listener)
	{
		if (listener == null)
			return;

		this.arrowUpView.setClickable(true);
		this.arrowUpView.setOnClickListener(listener);
	}

	public void setBaseOn(int mode)
	{
		this.baseMode = mode;

		// Mode 1 hides the suffix with GONE, while refreshView in mode 1 uses INVISIBLE and keeps
		// its space.
		switch (baseMode)
		{
		case 0:
		this.pageSuffixView.setVisibility(View.VISIBLE);
		break;
		case 1:
		this.pageSuffixView.setVisibility(View.GONE);
		break;
		}
	}

	/**
	 * 設定當前資料總筆數。
	 *
	 * @param dataCount
	 *            改變當前資料總數值。
	 * @return 無回傳值。
	 */
	public void setDataCount(int dataCount)
	{
		// Like the setters below, this only stores the value; call refreshView to show it.
		this.dataCount = dataCount;
	}

	/**
	 * 設定當前焦點順位。
	 *
	 * @param focusId
	 *            設定當前焦點順位值。
	 * @return 無回傳值。
	 */
	public void setFocId(int focusId)
	{
		this.focusId = focusId;
	}

	/**
	 * 設定當前資料總頁面數。
	 *
	 * @param pageCount
	 *            改變當前資料總頁面數值。
	 * @return 無回傳值。
	 */
	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	/**
	 * 直接設定當前位置至某一頁面，不觸發焦點事件等連接影響。
	 *
	 * @param pageId
	 *            當前頁面數值。
	 * @return 無回傳值。
	 */
	public void setPageId(int pageId)
	{
		this.pageId = pageId;
	}
}
