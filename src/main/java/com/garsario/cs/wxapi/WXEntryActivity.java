package com.garsario.cs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

//微信需要
public class WXEntryActivity extends WXCallbackActivity {
}
