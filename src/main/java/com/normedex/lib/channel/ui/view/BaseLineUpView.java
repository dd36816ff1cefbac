package com.normedex.lib.channel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import menu.ChannelMenuData;

import java.util.ArrayList;

/**
 * 為Lineup相關的元件提供統一介面
 */
public abstract class BaseLineUpView extends RelativeLayout {
	
	/**
	 * Class Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public BaseLineUpView(Context context, AttributeSet attrs) {
		// This only passes through to RelativeLayout; subclasses inflate their own layout into
		// this view.
		super(context, attrs);
	}

	/**
	 * 取得最後一次被focus的Data Index
	 * 
	 * @return lastDataIndex
	 */
	public abstract int getLastedDataIndex();
	
	/**
	 * 取得最後一次被focus的View
	 * 
	 * @return
	 */
	public abstract View getLastedFocusView();
	
	/**
	 * 取得最後View的ID
	 * 
	 * @return
	 */
	public abstract int getLastedFocusViewId();
	
	/**
	 * This is declared abstract again so each lineup view decides where a background resource
	 * goes. LineUpPageView applies it to its content container, not to itself.
	 */
	@Override
	public abstract void setBackgroundResource(int resid);
	
	/**
	 * 為Lineup View填入資料
	 * 
	 * @param data
	 */
	public abstract void setData(ArrayList<ChannelMenuData> data);
	
	/**
	 * 設定disable的項目是否可focus
	 * 
	 * @param is_focus
	 */
	public abstract void setDisableCanFocus(boolean is_focus);
	
	/**
	 * 設定是否阻擋focus
	 * 
	 * @param isBlock
	 */
	public abstract void setIsBlockFocus(boolean isBlock);
	
	/**
	 * 透過index，highlight指定項目
	 * 
	 * @param index
	 */
	public abstract void setItemEnabled(int index) ;
	
	/**
	 * 透過dataIndex，focus指定項目
	 * 
	 * @param dataIndex
	 */
	public abstract void setItemFocused(int dataIndex);
	
	/**
	 * 透過dataIndex，選中並focus指定項目
	 * 
	 * @param selectedIndex
	 */
	public abstract void setItemFocusedWithSelected(int selectedIndex);
	
	/**
	 * 透過dataIndex，設定selected項目
	 * 
	 * @param dataIndex
	 */
	public abstract void setItemSelected(int dataIndex);
	
	/**
	 * 設定DataIndex為disable
	 * 
	 * @param disableArr
	 */
	public abstract void setItemsDisable(ArrayList<Integer> disableArr);
	
	/**
	 * 設定DataIndex為enable
	 * 
	 * @param enableArr
	 */
	public abstract void setItemsEnable(ArrayList<Integer> enableArr);
	
	/**
	 * 設定Menu的最小高度
	 */
	public abstract void setMenuContainerMinHeight(int height);
	
	/**
	 * 設定Title
	 * 
	 * @param title
	 */
	public abstract void setTitle(String title);
	
	/**
	 * 設定Item點擊的listener
	 * 
	 * @param itemClickListener
	 */
	public abstract void setOnItemClickListener(OnClickListener itemClickListener);
	
	/**
	 * 設定Item 焦點的listener
	 * 
	 * @param itemFocusChangeListener
	 */
	public abstract void setOnItemFocusChangeListener(OnFocusChangeListener itemFocusChangeListener);
	
	/**
	 * 設定更新頁面的listener
	 * 
	 * @param pageRefreshListener
	 */
	public abstract void setOnPageRefreshListener(LineUpPageView.OnPageRefreshListener pageRefreshListener);
}
