/*
 * onCallback receives an int code, a message and an untyped payload, and the constants give the
 * code values grouped by tens: 1x general results, 2x payment results, 3x quit results, and 1 to 3
 * for the user's age type.
 */
package com.norvofen.union.common;

public interface DefaultCallback {

	/**
	 * 默认成功
	 */
	final int SUCCESS = 10;
	/**
	 * 默认失败 
	 */
	final int FAIL = 11;
	/**
	 * 默认取消
	 */
	final int CANCEL = 12;
	
	/**
	 * 默认计费成功
	 */
	final int PAY_SUCCESS = 20;
	/**
	 * 默认计费失败 
	 */
	final int PAY_FAIL = 21;
	/**
	 * 默认计费取消
	 */
	final int PAY_CANCEL = 22;
	
	/**
	 * 点击计费按钮后点立即 
	 */
	final int PAY_NOW= 23;
	
	/**
	 * 默认退出成功
	 */
	final int QUIT_SUCCESS = 30;
	
	/**
	 * 默认退出失败
	 */
	final int QUIT_FAIL = 31;
	
	/**
	 * 默认退出取消
	 */
	final int QUIT_CANCEL = 32;
	
	/**
	 * 自定义退出
	 */
	final int QUIT_CUSTOM = 33;
	
	/**
	 * 未成年用户
	 */
	final int USERTYPE_IMMATURE = 2;
	/**
	 * 成年用户
	 */
	final int USERTYPE_MATURE = 1;
	/**
	 * 未知类型
	 */
	final int USERTYPE_UNKNOWN = 3;
	
	/**
	 * 默认回调
	 */
	public void onCallback(int code, String msg, Object params);
	
}
