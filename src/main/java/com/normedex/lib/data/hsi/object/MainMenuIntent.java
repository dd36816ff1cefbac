package com.normedex.lib.data.hsi.object;

import java.util.HashMap;

/**
 * What a main-menu entry or colour key opens: a titled intent with its extras.
 */
public class MainMenuIntent {
	public String title = "";
	public String action = "";
	public String className = "";
	public String packageName = "";
	public String uri = "";
	public HashMap<String, String> extraList = null;
}
