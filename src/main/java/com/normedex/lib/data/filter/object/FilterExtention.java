package com.normedex.lib.data.filter.object;

/**
 * One choice of a filter row: the text shown and the value sent as the filter condition.
 */
public class FilterExtention
{
    public String caption = "";
    public String value = "";
}
