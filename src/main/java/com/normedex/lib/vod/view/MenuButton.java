/*
 * A focusable, clickable menu entry that inflates one of several button layouts, takes its text,
 * size, state icon and layout style from XML attributes, and can later be filled from a MenuItem.
 * The constructor calls readAttributes; a style attribute inflates a layout through applyStyle,
 * and otherwise ensureInflated inflates the default one. Each inflation goes through bindViews,
 * which looks up the text, content and icon views again and makes this view its own focus, click
 * and touch listener, passing events on to the listener fields of ContentDetailBaseView. Every
 * setter checks its child view for null first, because a layout may not contain every child.
 */
package com.normedex.lib.vod.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.normedex.lib.view.LayoutIds;
import com.normedex.lib.view.ResourceIds;
import com.normedex.lib.view.StyleableAttrs;

import ui.item.MenuItem;

import card.ContentDetailBaseView;

public class MenuButton extends ContentDetailBaseView
{
	private Context context = null;
	private View rootView = null;
	private TextView menuText = null;
	private ConstraintLayout contentLayout = null;
	private ImageView stateIcon = null;
	private ImageView leftIcon = null;

	// 運用資料
	private Object dataObject = null;

	/**
	 * Recorded in readAttributes; nothing else here reads it.
	 */
	int sdkVersion = 0;

	public int index = 0;

	/**
	 * 回傳使用者對這項目所要運用之資料。
	 * @return 回傳運用之資料物件。
	 */
	public Object getDataObject()
	{
		return dataObject;
	}

	/**
	 * 於此取得按鈕上之文字內容。
	 * @return 按鈕上之文字內容。
	 */
	public String getMenuText() {
		// Returns an empty string when the inflated layout has no text view.
		if (menuText == null)
			return "";
		else
			return menuText.getText().toString();
	}

	/**
	 * private method reading attributes from xml
	 *
	 * @param context
	 * @param attrs
	 */
	private void readAttributes(Context context, AttributeSet attrs)
	{
		sdkVersion = Build.VERSION.SDK_INT;

		TypedArray a = this.getContext().obtainStyledAttributes(attrs, StyleableAttrs.MENU_BUTTON_STYLEABLE);

		// Works as a marker: the text attribute is applied only when it gave a value other than
		// "default".
		CharSequence value = "default";

		// loop for families
		int size = a.getIndexCount();
		// Pixel values used when the width or height attribute is absent; they are applied to the
		// content layout either way.
		int widthPX = 237;
		int heightPX = 50;
		Drawable stateDrawable = null;

		for (int i = 0; i < size; i++)
		{
			// get index of family style
			int index = a.getIndex(i);

			// The style is inflated at once, inside the loop, so the text, size and icon applied
			// after the loop go to the styled layout's children.
			if (index == (StyleableAttrs.STYLE)) {
				// set layout style based on style xml attribute
				int layoutIndex = a.getInt(index, 1);
				applyStyle(layoutIndex);
			}
			else if (index == (StyleableAttrs.TEXT)) {
				// set text based on text xml attribute
				value = a.getText(index);
			}
			else if (index == (StyleableAttrs.WIDTH)) {
				// set layout width based on width xml attribute
				widthPX = a.getDimensionPixelSize(index, widthPX);
			}
			else if (index == (StyleableAttrs.HEIGHT)) {
				// set layout height based on height xml attribute
				heightPX = a.getDimensionPixelSize(index, heightPX);
			}
			else if (index == (StyleableAttrs.ICON)) {
				// get state drawable
				stateDrawable = a.getDrawable(index);
			}
			else if (index == (StyleableAttrs.SHOW_LEFT_ICON)) {
				// read but not applied
				a.getBoolean(index, false);
			}
		}

		// The TypedArray must not be read after recycle, so every value is copied into locals
		// before this call.
		a.recycle();

		// Falls back to the default layout when no style attribute was applied, so that the
		// text, size and icon below have views to go to.
		ensureInflated();

		// Set Text
		if (menuText != null && !value.equals("default")) {
			menuText.setText(value);
		}

		// set width and height
		if (contentLayout != null) {
			// The size goes to the content layout's params, not to this view's own params.
			ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
			lp.width = widthPX;
			lp.height = heightPX;
			contentLayout.setLayoutParams(lp);
		}

		// set state icon
		if (stateIcon != null && stateDrawable != null) {
			stateIcon.setImageDrawable(stateDrawable);
		}
	}

	private void applyStyle(int layoutId) {

		// release original resource
		if (rootView != null) {
			// Removes the previous layout's children so that two layouts are never stacked.
			this.removeAllViews();
			rootView.destroyDrawingCache();
			rootView = null;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		int styleResId = LayoutIds.MENU_BUTTON;

		// A style number not listed keeps MENU_BUTTON.
		switch (layoutId) {
			case 1:
				styleResId = LayoutIds.MENU_BUTTON;
				break;
			case 2:
				styleResId = LayoutIds.MENU_BUTTON_STYLE_2;
				break;
			case 3:
				styleResId = LayoutIds.MENU_BUTTON_STYLE_3;
				break;
			case 4:
				styleResId = LayoutIds.MENU_BUTTON_STYLE_4;
				break;
			case 5:
				styleResId = LayoutIds.MENU_BUTTON_STYLE_5;
				break;
		}

		// Because the inflater attaches to this, it returns this view, so rootView.findViewById
		// searches this button's own children.
		rootView = inflater.inflate(styleResId, this);

		// bind Views and use inflated layout
		bindViews();

		rootView.invalidate();
	}

	private void ensureInflated() {

		// inflate the default layout when no style has been applied
		if (rootView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(LayoutIds.MENU_BUTTON, this);

			bindViews();

			rootView.invalidate();
		}

	}

	/**
	 * Runs after every inflation, because the old child references belong to views that were
	 * removed.
	 */
	private void bindViews(){
		// get root view
		menuText = (TextView) rootView.findViewById(ResourceIds.RESOURCE_ID_MENU_BUTTON_TEXT);
		contentLayout = (ConstraintLayout) rootView.findViewById(ResourceIds.RESOURCE_ID_MENU_BUTTON_CL_CONTENT);
		leftIcon = (ImageView) rootView.findViewById(ResourceIds.RESOURCE_ID_MENU_BUTTON_LEFT_ICON);
		stateIcon = (ImageView) rootView.findViewById(ResourceIds.RESOURCE_ID_MENU_BUTTON_STATE_ICON);

        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
		// This view handles its own events and forwards them in onClick, onTouch and
		// onFocusChange.
		setOnFocusChangeListener(this);
		setOnClickListener(this);
		setOnTouchListener(this);
	}

	public MenuButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Must be set before readAttributes, because applyStyle and ensureInflated use this field
		// to get the inflater.
		this.context = context;

		readAttributes(context, attrs);
	}

	/**
	 * 於此設定使用者運用之資料物件。
	 */
	public void setDataObject(Object data)
	{
		dataObject = data;
	}

	@Override
	public void setDuplicateParentStateEnabled(boolean enable)
	{
		super.setDuplicateParentStateEnabled(enable);
	}

	/**
	 * 設定按鈕改變高度。
	 */
	public void setLayoutHeight(int newHeight)
	{
		// Like the XML size, this changes the content layout, not the button itself.
		if (contentLayout != null) {
			ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
			lp.height = newHeight;
			contentLayout.setLayoutParams(lp);
		}
	}

	/**
	 * 設定按鈕改變寬度。
	 */
	public void setLayoutWidth(int newWidth)
	{
		if (contentLayout != null) {
			ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
			lp.width = newWidth;
			contentLayout.setLayoutParams(lp);
		}
	}

	/**
	 * 動態改變按鈕上之顯示圖片左邊圖示的背景圖片。
	 *
	 * @param drawable
	 *            傳遞動態變更之按鈕左邊圖示的背景圖片。若為空值則不變更。
	 */
	public void setLeftIconDrawable(Drawable drawable)
	{
		// A null drawable is ignored and the current image stays.
		if (leftIcon == null)
			return;

		if (drawable == null)
			return;

		leftIcon.setImageDrawable(drawable);
	}

	/**
	 * 動態改變按鈕上之顯示圖片左邊圖示的背景圖片。
	 *
	 * @param resource
	 *            傳遞動態變更之按鈕左邊圖示的背景圖片資源值。
	 * @return 無回傳值。
	 */
	public void setLeftIconResource(int resource)
	{
		if (leftIcon == null)
			return;

		leftIcon.setImageResource(resource);
	}

	/**
	 * 動態改變按鈕上之顯示圖片左邊圖示的背景圖片可視狀態。
	 *
	 * @param visible
	 *            傳遞動態變更之按鈕左邊圖示的背景圖片可視狀態，
	 *            可以使用 View.INVISIBLE / VISIBLE / GONE
	 * @return 無回傳值。
	 */
	public void setLeftIconVisibility(int visible)
	{
		if (leftIcon == null)
			return;

		leftIcon.setVisibility(visible);
	}

	/**
	 * 動態改變按鈕上之顯示圖片的背景圖片。
	 *
	 * @param drawable
	 *            傳遞新的圖片背景顯示清單資源。
	 */
	public void setMenuStateListDrawable(StateListDrawable drawable)
	{
		if (stateIcon == null)
			return;

		if (drawable == null)
			return;

		stateIcon.setImageDrawable(drawable);
	}

	public void setMenuStateResource(int resource)
	{
		if (this.stateIcon == null)
			return;

		stateIcon.setImageResource(resource);
	}

	/**
	 * 改變按鈕上顯示之文字內容色彩。
	 *
	 * @param color
	 *            傳入設定中之色彩變數。
	 * @return 無回傳值。
	 */
	public void setMenuTextColor(int color)
	{
		if (menuText == null)
			return;

		menuText.setTextColor(color);
	}

	/**
	 * 改變按鈕上顯示之文字內容色彩。
	 *
	 * @param colorList
	 *            傳入設定中之色彩變數。
	 * @return 無回傳值。
	 */
	public void setMenuTextColorStateList(ColorStateList colorList)
	{
		if (menuText == null)
			return;

		if (colorList == null)
			return;

		menuText.setTextColor(colorList);
	}

	/**
	 * Changing the style later inflates a fresh layout; text, size and icons set earlier are not
	 * applied to it again.
	 */
	public void setStyle(int layoutId)
	{
		applyStyle(layoutId);
	}

	/**
	 * 於此設定按鈕上顯示之文字內容。
	 *
	 * @param value
	 *            傳入設定中文字物件。
	 * @return 無回傳值。
	 */
	public void setText(CharSequence value)
	{
		if (this.menuText == null)
			return;

		if (value == null)
			return;

		menuText.setText(value);
	}

	@Override
	public void onClick(View v)
	{
		// clickListener is a field of ContentDetailBaseView; nothing is forwarded when it is null.
		if(this.clickListener!=null){
			clickListener.onClick(v);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (touchListener != null)
		{
			touchListener.onTouch(v, event);
		}

		// Returns false whatever the listener returns, so the touch still goes on to normal click
		// handling.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
        // Only focus gains are forwarded; focus loss is not reported.
        if(hasFocus && this.focusChangeListener!=null){
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

	public void setMenuButtonData(final MenuItem data)
	{
		// A null item clears the text and hides the button instead of leaving the old content
		// visible.
		if (data == null)
		{
			if (menuText != null) {
				menuText.setText("");
			}

			setVisibility(INVISIBLE);
			return;
		}

		// An empty title keeps whatever text the button already had.
		if (menuText != null && !data.title.equals(""))
		{
			menuText.setText(data.title);
		}

		if (stateIcon != null && data.stateDrawable != null)
		{
			setMenuStateListDrawable(data.stateDrawable);
		}

		// A resource id takes precedence over a drawable; with neither, the icon is cleared and
		// set to GONE so it takes no space.
		if (leftIcon != null && data.leftIconResId != 0)
		{
			setLeftIconResource(data.leftIconResId);
			setLeftIconVisibility(View.VISIBLE);
		}
		else if (leftIcon != null && data.leftIconDrawable != null)
		{
			setLeftIconDrawable(data.leftIconDrawable);
			setLeftIconVisibility(View.VISIBLE);
		}
		else
		{
			setLeftIconResource(0); // 將背景值改為空值
			setLeftIconVisibility(View.GONE);
		}

		// Replaces the payload returned by getDataObject with the item's data.
		dataObject = data.data;

		setVisibility(View.VISIBLE);
	}
}
