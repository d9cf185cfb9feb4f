/*
 * Gives this install one random UUID string, made on the first call and kept in private shared
 * preferences so later calls return the same value.
 */
package com.fxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备工具
 */
public class FADevice {

	/**
	 * 本设备的唯一标识，首次生成后保存，之后不变
	 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("fxlib_device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes at once, and the method is synchronized, so two first calls in this
			// process cannot each make an id.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
