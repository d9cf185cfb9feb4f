/*
 * Holds one cached thread pool for the whole process, created when the class loads and returned to
 * every caller.
 */
package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具
 */
public class FJThread {

	private static final ExecutorService cachedPool = Executors.newCachedThreadPool();

	/** 共用的缓存线程池 */
	public static ExecutorService getCachedPool() {
		return cachedPool;
	}
}
