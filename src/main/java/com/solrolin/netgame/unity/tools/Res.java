/*
 * Resolves a resource id by type and name, using the NetGameApp instance as the context so callers
 * need not pass one.
 */
package com.solrolin.netgame.unity.tools;

import com.norvofen.union.platform.ResUtil;
import com.solrolin.netgame.unity.main.NetGameApp;

/**
 * 资源工具：按名称取应用包内的资源ID
 */
public class Res {

	public static int getResId(String type, String name) {
		return ResUtil.getResId(NetGameApp.getInstance(), type, name);
	}
}
