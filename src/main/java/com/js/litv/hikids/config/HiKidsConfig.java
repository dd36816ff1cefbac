package com.js.litv.hikids.config;

/** The kids player's settings holder, created once per process. */
public class HiKidsConfig
{
	private static HiKidsConfig instance = null;

	public static synchronized HiKidsConfig getInstance()
	{
		if (instance == null) {
			instance = new HiKidsConfig();
		}
		return instance;
	}
}
