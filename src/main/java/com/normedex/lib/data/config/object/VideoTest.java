package com.normedex.lib.data.config.object;

/**
 * One video test of the project configuration: c is the asset id, d the device type, f the CDN
 * (forced edge) and m the media type of the URL request; t is the test length in seconds.
 */
public class VideoTest {
	public String c = "";
	public String d = "";
	public String f = "";
	public String m = "";
	public int t;
}
