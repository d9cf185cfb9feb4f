/*
 * Compares the calling thread's looper with the main looper, and returns a new Handler bound to
 * the main looper on each call.
 */
package com.fxlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 应用线程工具
 */
public class FAApk {

	/** 当前是否为UI线程 */
	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** 主线程Handler */
	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
