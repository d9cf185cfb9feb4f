package com.solrolin.netgame.unity.tools;

import com.solrolin.netgame.unity.main.NetGameApp;

/**
 * 资源工具：按名称取应用包内的资源ID
 */
public class Res {

	public static int getResId(String type, String name) {
		NetGameApp app = NetGameApp.getInstance();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
