package com.norvofen.union;

//------------------------------------------------------------------------
//
// NORVOFEN SDK 接口定义，回调消息
//
//------------------------------------------------------------------------

public interface NorvofenListener
{
	/**
	 * Codes are grouped in tens per operation, with x0 success, x1 fail and x2 cancel. The 170
	 * group holds two different successes.
	 */
	int   ACTION_INIT_SUCCESS    = 100;				// 初始化成功
	int   ACTION_INIT_FAIL    	 = 101;				// 初始化失败

	int   ACTION_LOGIN_SUCCESS   = 110;				// 登录成功
	int   ACTION_LOGIN_FAIL      = 111;				// 登录失败
	int   ACTION_LOGIN_CANCEL    = 112;				// 登录取消

	int   ACTION_PLATFORMACCOUNTSWITCH_SUCCESS   = 120;	        // 平台账号切换成功
	int   ACTION_PLATFORMACCOUNTSWITCH_FAIL      = 121;			// 平台账号切换失败
	int   ACTION_PLATFORMACCOUNTSWITCH_CANCEL    = 122;			// 平台账号切换取消

	int   ACTION_QUIT_SUCCESS    = 130;				// SDK退出成功
	int   ACTION_QUIT_FAIL    	 = 131;				// SDK退出失败
	int   ACTION_QUIT_CANCEL     = 132;				// SDK退出取消
	/**
	 * Quit and pay have a fourth code beyond the usual three.
	 */
	int   ACTION_QUIT_CUSTOM     = 133;				// 自定义SDK退出界面

	int   ACTION_PAY_SUCCESS     = 140;				// 支付成功
	int   ACTION_PAY_FAIL     	 = 141;				// 支付失败
	int   ACTION_PAY_CANCEL      = 142;				// 支付取消
	int   ACTION_PAY_NOW    	 = 143;				    // 支付无任何结果

	int   ACTION_LOGOUT_SUCCESS = 150;			    // 注销成功
	int   ACTION_LOGOUT_FAIL    = 151;		    	// 注销失败


	int   ACTION_EXT_SUCCESS    = 160;			// 扩展接口成功
	int   ACTION_EXT_FAIL    	= 161;			// 扩展接口失败
	int   ACTION_EXT_CANCEL     = 162;			// 扩展接口取消

	int   ACTION_INVITE_SUCCESS = 170;			// 邀请好友成功
	int   ACTION_SHARE_SUCCESS  = 171;			// 分享成功

	/**
	 * User types use a separate range, 1 to 3, that does not overlap the action codes.
	 */
	int   USERTYPE_MATURE       = 1;			// 成人
	int   USERTYPE_IMMATURE     = 2;			// 未成人
	int   USERTYPE_UNKNOWN      = 3;			// 未知类型

	/**
	 * Results arrive as one string. No int parameter carries the codes above.
	 */
	public void onCallBack(String obj);	// 回调函数
}
