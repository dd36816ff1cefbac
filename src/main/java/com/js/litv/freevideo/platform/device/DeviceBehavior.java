package com.js.litv.freevideo.platform.device;

import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/** How the free video player behaves on the device it runs on. */
public class DeviceBehavior
{
	/** On remotes without a red key, the menu key does the red key's job. */
	public static boolean isMenuMappedToRed()
	{
		return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_PROG_RED);
	}

	/**
	 * From Android 7 an activity can be paused while still on screen (multi-window, picture in
	 * picture), so the player ends when stopped rather than when paused.
	 */
	public static boolean finishOnStop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
