/*
 * Reports whether this process or its caller holds a permission, by comparing the check result
 * with PERMISSION_GRANTED.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统工具类
 */
public class SystemUtil {

	/**
	 * 应用是否拥有该权限
	 */
	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
