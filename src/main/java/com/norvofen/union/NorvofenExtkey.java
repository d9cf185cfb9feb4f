/*
 * Action names passed as the first argument of Norvofen.extension, which hands them unchanged,
 * together with the JSON, to the adapter. Each value equals its constant's name. According to the
 * inline notes, some actions report through the listener, while OPEN_SETTING reports nothing.
 */
package com.norvofen.union;

//------------------------------------------------------------------------
//
// NORVOFEN SDK 扩展接口内容
// 作为 Norvofen.extension(action, json) 的 action 使用
//
//------------------------------------------------------------------------

public class NorvofenExtkey
{
    ////////////////////////////////////////////////////////////////////////
    public    static final    String     GET_INFO                   = "GET_INFO";   // 拉起 UC 账号信息界面

    public    static final    String     EVENT                      = "EVENT";      // 诸葛统计，已经回调了事件

    public    static final    String     BINDING			          = "BINDING";    // 绑定手机号（用户中心）
    public    static final    String     SHARE			          = "SHARE";      // 声明了分享，激励：分享有礼。分享成功后回调成功
    public    static final    String     INVITES			          = "INVITES";    // 邀请好友（用户中心），邀请成功回调
    public    static final    String     OPEN_SETTING   		      = "OPEN_SETTING";    // 打开系统设置界面（用户中心），结果不回调

}
