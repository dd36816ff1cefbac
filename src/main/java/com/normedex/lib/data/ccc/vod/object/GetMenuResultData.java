package com.normedex.lib.data.ccc.vod.object;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;

public class GetMenuResultData {
    public String data_version = "";
    public String content_type = "";
    public String content_name = "";
    /**
     * The menus, read as VodController reads them: a category entry (menu_type C) is a Category,
     * whose items are its sub-level (the menu's drill-down); the others are plain Menus.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "menu_type", visible = true, defaultImpl = Menu.class)
    @JsonSubTypes(@JsonSubTypes.Type(value = Category.class, name = "C"))
    public ArrayList<Menu> items = null;
}
