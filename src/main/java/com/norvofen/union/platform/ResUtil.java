/*
 * Looks up a resource id by type and name in the app's own package. getIdentifier returns 0 when
 * nothing matches.
 */
package com.norvofen.union.platform;

import android.content.Context;

/**
 * 资源工具：按名称取应用包内的资源ID
 */
public class ResUtil {

	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
