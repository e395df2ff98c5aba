/*
 * Forwards tagged messages to android.util.Log at error, info, warn or debug level, each behind
 * one constant switch.
 */
package com.ralvonia.smartess.video.maker.image.editor.utils;

import android.util.Log;

public class Debug 
{
	/**
	 * Setting this to false turns every method into a no-op.
	 */
	private static final boolean DEBUG=true;

	public static void error(String tag, String message) {
		if (DEBUG) {
			Log.e(tag, message);
		}
	}

	public static void info(String tag, String message) {
		if (DEBUG) {
			Log.i(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		if (DEBUG) {
			Log.w(tag, message);
		}
	}

	public static void debug(String tag, String message) {
		if (DEBUG) {
			Log.d(tag, message);
		}
	}
}
