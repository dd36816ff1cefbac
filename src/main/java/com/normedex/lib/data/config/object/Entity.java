package com.normedex.lib.data.config.object;

/**
 * One project entry: its project number and its configuration.
 */
public class Entity {
	public String projectNum;
	public Configure configure;
}
