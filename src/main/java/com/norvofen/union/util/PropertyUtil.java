/*
 * Reads key/value settings from norvofen_res/config.txt through FAAssets and loads them on first
 * use into one shared Properties object that later lookups reuse.
 */
package com.norvofen.union.util;

import android.content.Context;

import com.fxlib.util.FAAssets;

import java.util.Properties;

/**
 * 属性工具类<br/>
 * 负责读取norvofen_res/config.txt里的配置数据
 */
public class PropertyUtil {
	
	private static Properties mConfigTxt = null;
	
	/**
	 * 获取配置属性值
	 * @param name 键
	 * @param defval 默认值
	 */
	public static String getConfig(Context context, String name, String defval) {
		// An absent key returns defval.
		return getConfigTxt(context).getProperty(name, defval);
	}
	
	private static Properties getConfigTxt(Context context) {
		// After the first load, calls return the cached object without taking the lock.
		if(mConfigTxt == null) {
			synchronized (PropertyUtil.class) {
				mConfigTxt = FAAssets.getProperty(context, "norvofen_res/config.txt");
			}
		}
		return mConfigTxt;
	}
}
