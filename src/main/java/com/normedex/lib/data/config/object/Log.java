package com.normedex.lib.data.config.object;

/**
 * The "log" block of the project configuration: the logcat capture settings.
 */
public class Log {
	public int function;
	public String sampling = "";
	public int interval;
	public boolean is_enable;
}
