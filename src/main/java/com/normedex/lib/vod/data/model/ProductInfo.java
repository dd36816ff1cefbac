package com.normedex.lib.vod.data.model;

/**
 * One box of the free video menu page: the object it stands for (data), its picture and its text.
 */
public class ProductInfo {
    public Object data = null;
    public String imageUrl = "";
    public String description = "";
}
