package com.normedex.lib.data.config.object;

/**
 * One auto-test option set; each field is the option text of one test stage.
 */
public class TestItems {
	public String cdn = "";
	public String ttfb = "";
	public String speed = "";
	public String ping = "";
	public String traceroute = "";
}
