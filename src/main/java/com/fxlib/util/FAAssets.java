/*
 * Reads a properties file out of the app's assets by its asset path and returns it as a Properties
 * object.
 */
package com.fxlib.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * assets 读取工具
 */
public class FAAssets {

	/**
	 * 读取assets中的属性文件，文件不存在时返回空属性
	 */
	public static Properties getProperty(Context context, String assetPath) {
		Properties properties = new Properties();
		try {
			InputStream is = context.getAssets().open(assetPath);
			properties.load(is);
			is.close();
		} catch (Exception e) {
			// On any exception the stack trace is printed and the Properties loaded so far are
			// returned, which is empty when open itself fails.
			e.printStackTrace();
		}
		return properties;
	}
}
