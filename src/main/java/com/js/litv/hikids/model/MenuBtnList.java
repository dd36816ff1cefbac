package com.js.litv.hikids.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The "menu_btn_list" extra that starts Home: the menu to show, the index focused first and, for a
 * sub menu, the title shown on its first button (null for the top menu).
 */
public class MenuBtnList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String title = null;
	private int menuIndex = 0;
	private ArrayList<CategoryItem> menuList = new ArrayList<CategoryItem>();

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public int getMenuIndex() { return menuIndex; }
	public void setMenuIndex(int menuIndex) { this.menuIndex = menuIndex; }
	public void setFocus(int focus) { this.menuIndex = focus; }

	public ArrayList<CategoryItem> getMenuList() { return menuList; }
	public void setMenuList(ArrayList<CategoryItem> menuList) { this.menuList = menuList; }
	public void setItems(List<CategoryItem> items) { this.menuList = new ArrayList<CategoryItem>(items); }
}
