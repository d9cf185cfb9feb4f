/*
 * Robolectric tests for the union layer as the app and a Unity game use it. They cover the splash
 * screen, Norvofen and NorvofenUnity init with the adapter chosen from config, the phone-state
 * permission request and the adapter teardown, config lookup, server URL setting, the device UUID,
 * init steps reported once per app version, the demo screen buttons, the install referrer receiver
 * and the WeChat callback screen. Results reach the test through a listener or through
 * UnityPlayer.messages. Requests are read back from the server field by path, and config values
 * are overridden through AppHost.setConfig.
 */
package com.norvofen.union;

import static com.solrolin.netgame.unity.AppHost.app;
import static com.solrolin.netgame.unity.AppHost.awaitCode;
import static com.solrolin.netgame.unity.AppHost.dialogTexts;
import static com.solrolin.netgame.unity.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsario.cs.wxapi.WXEntryActivity;
import com.garsario.csglobal.R;
import com.norvofen.union.demo.CoreTestActivity;
import com.norvofen.union.platform.NorvofenDemo;
import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UnionTest extends AppTest {

    @Test
    public void splashShowsTheLogoThenOpensTheNextScreen() throws Exception {
        // setup drives the splash through create, start and resume before any check.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 100 ms the logo is the first child of the content root's first child, and no next
        // screen has been started yet.
        AppHost.idleFor(100);
        ImageView logo = (ImageView) ((RelativeLayout) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.norvofen_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // Waits for the splash to start the next screen, then checks its action and package and
        // that the splash is finishing.
        idleUntil("the next screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals("joymeng.intent.action.SPLASH", next.getAction());
        assertEquals("com.garsario.csglobal", next.getPackage());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithTooLittleMemoryWarnsInsteadOfGoingOn() throws Exception {
        // A memory requirement far above any device makes the splash warn instead of continuing.
        AppHost.setConfig("mobile_memory_num", "99999999");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil("the memory warning", () -> dialogTexts().contains("内存不足,不能完美运行游戏"));
        assertTrue(dialogTexts().containsAll(Arrays.asList("提示", "确定")));
        // Even 1200 ms after the warning, no next screen has been started.
        AppHost.idleFor(1200);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void initCreatesTheConfiguredAdapterAndAnswersTheListenerOrUnity() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<String>();
        // The first result given to the listener is JSON with code 100, and the private mAdapter
        // field then holds a NorvofenDemo.
        Norvofen.getInstance().init(act, results::add, true, true);
        assertEquals(100, new JSONObject(results.get(0)).getInt("code"));
        assertTrue(AppHost.field("com.norvofen.union.Norvofen#mAdapter").get(Norvofen.getInstance()) instanceof NorvofenDemo);

        GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // Through NorvofenUnity, the first Unity message has SDKLinkUI and the callback name
        // OnInit as its first two parts, and a code 100 result follows.
        NorvofenUnity.init(game, true, true, "OnInit");
        assertEquals(Arrays.asList("SDKLinkUI", "OnInit"), Arrays.asList(UnityPlayer.messages.get(0)).subList(0, 2));
        assertEquals(100, awaitCode(100).getInt("code"));

        AppHost.dropSingletons();
        UnityPlayer.messages.clear();
        // With an unknown access_platform value, init sends nothing at all to Unity.
        AppHost.setConfig("access_platform", "nowhere");
        NorvofenUnity.init(game, true, true, "OnInit");
        assertTrue(UnityPlayer.messages.isEmpty());

        AppHost.dropSingletons();
        AppHost.setConfig("access_platform", "demo");
        // The demo platform with norvofen_debug true shows a toast warning that test mode is on.
        AppHost.setConfig("norvofen_debug", "true");
        NorvofenUnity.init(game, true, true, "OnInit");
        AppHost.idleFor(50);
        assertEquals("LTSDK测试模式，上线前请修改", AppHost.toast());
    }

    @Test
    public void gameActivityAsksForPhoneStateOnFirstStartAndEndsTheSdkWithItself() throws Exception {
        ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        // The first start of the game activity asks for READ_PHONE_STATE alone, with request code
        // 321.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        assertEquals(321, asked.requestCode);
        NorvofenUnity.init(controller.get(), true, true, "OnInit");
        // Pausing, stopping and destroying the game activity leaves NorvofenUnity's static
        // mAdapter null.
        controller.pause().stop().destroy();
        assertNull(AppHost.field("com.norvofen.union.NorvofenUnity#mAdapter").get(null));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, a new game activity asks for nothing.
        GameMainActivity again = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void configUuidAndServerUrls() throws Exception {
        // lt_appid comes from the app's config as 1001, and an absent key gives back the default
        // passed in.
        assertEquals("1001", NorvofenUnity.getConfig(app(), "lt_appid", ""));
        assertEquals("none", Norvofen.getInstance().getConfig(app(), "missing_key", "none"));

        NorvofenUnity.setUrl("{\"productlist\":\"http://p\",\"order\":\"http://o\",\"notify\":\"http://n\"}");
        // The second call's text is not JSON, and the assertion shows the URLs from the first call
        // are still in place.
        NorvofenUnity.setUrl("not json");
        assertEquals(Arrays.asList("http://p", "http://o", "http://n"), Arrays.asList(NorvofenUnity.productlist, NorvofenUnity.order, NorvofenUnity.notify));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NorvofenUnity.init(Robolectric.buildActivity(GameMainActivity.class).setup().get(), true, true, "OnInit");
        // Two calls in a row give the same id, and it differs from the fixed constant.
        String uuid = NorvofenUnity.getUuid();
        assertNotEquals("00000000-0000-0000-ffff-000000000000", uuid);
        assertEquals(uuid, NorvofenUnity.getUuid());

        // a system that refuses the device id despite the permission
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The id still differs from that constant when the device id cannot be read.
        assertNotEquals("00000000-0000-0000-ffff-000000000000", NorvofenUnity.getUuid());
    }

    @Test
    public void initStepsAreReportedOncePerAppVersion() throws Exception {
        // steps 1 and 2: the Application's onCreate (NorvofenApplication_super)
        SharedPreferences spf = app().getSharedPreferences("init_log_file", Context.MODE_PRIVATE);
        // Step keys are versionCode_step, e.g. 1_2 is step 2 of version code 1. The Application
        // marks steps 1 and 2 on start-up, and the requests made so far are then cleared.
        idleUntil("steps 1 and 2", () -> spf.getBoolean("1_1", false) && spf.getBoolean("1_2", false));
        server.received.clear();
        // a system that refuses the device id despite the permission: the step is still reported
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Step 1 is already marked for version 1, so of the two calls only step 3 reaches the
        // server. It carries app_id 1001 and channel_id 2001.
        NorvofenUnity.addInitLog(app(), "1");
        NorvofenUnity.addInitLog(app(), "3");
        idleUntil("step 3", () -> spf.getBoolean("1_3", false));
        List<Map<String, String>> sent = server.requests("/game/addInitLog");
        assertEquals(1, sent.size());
        assertEquals("3", sent.get(0).get("type"));
        assertEquals("1001", sent.get(0).get("app_id"));
        assertEquals("2001", sent.get(0).get("channel_id"));

        // After versionCode is raised to 2, step 1 is sent again with versionCode 2, and the key
        // 1_3 of version 1 no longer reads true.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        NorvofenUnity.addInitLog(app(), "1");
        idleUntil("step 1 of version 2", () -> spf.getBoolean("2_1", false));
        assertEquals("2", server.requests("/game/addInitLog").get(1).get("versionCode"));
        assertFalse(spf.getBoolean("1_3", false));
    }

    @Test
    public void demoScreenButtons() throws Exception {
        CoreTestActivity demo = Robolectric.buildActivity(CoreTestActivity.class).setup().get();
        View root = demo.getWindow().getDecorView();
        // The demo screen shows buttons for login, pay, a button labelled 333333333, and quit.
        assertTrue(AppHost.texts(root).containsAll(Arrays.asList("登录", "计费", "333333333", "退出")));

        AppHost.find(root, "登录").performClick();
        // Answering the demo login dialog with admin2 leads to one platlogin request.
        AppHost.answerDemoLogin("admin2");
        idleUntil("the LT login", () -> server.requests("/user/platlogin").size() == 1);
        AppHost.idleFor(200);

        AppHost.find(root, "计费").performClick();
        idleUntil("the demo pay dialog", () -> dialogTexts().contains("确认支付："));
        // The demo pay dialog starts with 1000 in its amount field, and is closed with cancel.
        assertEquals("1000", AppHost.editText(AppHost.dialog().getWindow().getDecorView()).getText().toString());
        AppHost.clickText("取消");

        // Seven presses of the numbered button send at least two init-step reports, and an eighth
        // press shows a fixed toast.
        for (int i = 1; i <= 7; i++) AppHost.find(root, "333333333").performClick();
        idleUntil("steps 6 and 7", () -> server.requests("/game/addInitLog").size() >= 2);
        AppHost.find(root, "333333333").performClick();
        AppHost.idleFor(50);
        assertEquals("呵呵哒", AppHost.toast());

        // Quit opens the dialog that asks for a quit result.
        AppHost.find(root, "退出").performClick();
        idleUntil("the quit dialog", () -> dialogTexts().contains("选择退出结果："));
    }

    @Test
    public void installReferrerIsCapturedAndTheWeChatCallbackScreenCloses() throws Exception {
        // The install referrer broadcast, limited to this package, is logged under its tag with
        // the referrer text.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app().getPackageName()).putExtra("referrer", "utm_source=store"));
        AppHost.idleFor(50);
        assertEquals("referrer utm_source=store", ShadowLog.getLogsForTag("Kochava").get(0).msg);
        Intent weChat = new Intent().setClassName(app(), "com.garsario.csglobal.wxapi.WXEntryActivity");
        // The name under the app package resolves to an activity alias whose target is
        // WXEntryActivity, and that screen is finishing as soon as it is set up.
        ActivityInfo entry = app().getPackageManager().resolveActivity(weChat, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, weChat).setup().get().isFinishing());
    }
}
