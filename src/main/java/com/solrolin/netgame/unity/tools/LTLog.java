/*
 * Forwards debug and info messages to android.util.Log under the given tag.
 */
package com.solrolin.netgame.unity.tools;

import android.util.Log;

/**
 * 日志工具
 */
public class LTLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
