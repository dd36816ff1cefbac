package com.js.litv.hikids.model;

/** Where Home's focus is: on the category buttons or on the content slots. */
public enum ViewMode
{
	MENU,
	CONTENET
}
