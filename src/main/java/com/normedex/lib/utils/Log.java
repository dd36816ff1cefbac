package com.normedex.lib.utils;

/**
 * The app's logging facade. The short names are the levels the code logs at
 * (b = debug, c = error, j = info); every call writes through {@link android.util.Log}.
 */
public final class Log {

	/** Whether the players log their native messages. */
	public static boolean MsgEnable = false;

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void b(String tag, String msg) {
		d(tag, msg);
	}

	public static void c(String tag, String msg) {
		e(tag, msg);
	}

	public static void j(String tag, String msg) {
		i(tag, msg);
	}

	public static void trace(String tag, String msg) {
		v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void print(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}

	public static void write(String tag, String msg) {
		w(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
