/*
 * Robolectric tests that drive NetSDK the way Unity would. Each test first starts the game and
 * binds the Unity callback. It then answers AppHost's demo dialogs and waits with awaitCode for
 * the numbered result sent to Unity. Side effects are checked in the "shua_times"
 * SharedPreferences, in started activities and in the requests recorded by the server inherited
 * from AppTest.
 */
package com.solrolin.netgame.unity.plugin.norvofen;

import static com.solrolin.netgame.unity.AppHost.awaitCode;
import static com.solrolin.netgame.unity.AppHost.dialogTexts;
import static com.solrolin.netgame.unity.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.solrolin.netgame.unity.main.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class NetSDKTest extends AppTest {
    private Game game;
    private NetSDK sdk;

    /**
     * Must run first in each test: the login, pay and other calls below use the game and sdk
     * fields it sets.
     */
    private void startGameWithUnityBound() throws Exception {
        game = AppHost.startGame();
        sdk = NetSDK.getInstance();
        sdk.bindUnity("SDKLinkUI", "OnSDK", "");
    }

    private void login(String name) throws Exception {
        sdk.login();
        AppHost.answerDemoLogin(name);
    }

    @Test
    public void loginResultReachesUnityAndSavesTheLoginTimes() throws Exception {
        startGameWithUnityBound();
        login("admin3");
        JSONObject result = awaitCode(110);
        JSONObject content = new JSONObject(result.getString("data")).getJSONObject("content");
        assertEquals(3, content.getInt("user_type"));
        assertTrue(content.getString("uid").length() > 0);
        // The first login stores regist_time and login_time as the same value. Giving them
        // different defaults, 0 and -1, keeps two missing keys from passing as equal.
        SharedPreferences sp = game.getSharedPreferences("shua_times", Context.MODE_PRIVATE);
        assertTrue(sp.getLong("regist_time", 0) > 0);
        assertEquals(sp.getLong("regist_time", 0), sp.getLong("login_time", -1));
        AppHost.idleFor(50);
        assertEquals("显示工具条", AppHost.toast());
    }

    @Test
    public void refusedAndCancelledLoginsReachUnity() throws Exception {
        startGameWithUnityBound();
        login("admin10");
        awaitCode(111);
        sdk.login();
        // An answer with no name is expected to end in code 112, where the name admin10 gave 111.
        AppHost.answerDemoLogin(null);
        awaitCode(112);
    }

    @Test
    public void logoutRoleInfoAndQuitThatFinishesTheApp() throws Exception {
        startGameWithUnityBound();
        sdk.logout();
        awaitCode(150);
        // RolePartyName is empty here, so the stored value checked below is a fixed text rather
        // than an empty string.
        sdk.setLoginInfo("{\"RoleName\":\"Hero\",\"RoleLevel\":\"9\",\"RolePartyName\":\"\"}");
        sdk.setCidengInfo("{\"cideng\":\"7\"}");
        SharedPreferences sp = game.getSharedPreferences("shua_times", Context.MODE_PRIVATE);
        assertEquals("Hero", sp.getString("RoleName", null));
        assertEquals("无帮派", sp.getString("RolePartyName", null));
        assertEquals("7", sp.getString("cideng", null));

        sdk.quit();
        // Item 0 of the quit dialog's list is the choice expected to give code 130 and finish the
        // game.
        idleUntil("the quit dialog", () -> dialogTexts().contains("选择退出结果："));
        AppHost.clickItem(0);
        awaitCode(130);
        assertTrue(game.isFinishing());
    }

    @Test
    public void payWaitsOnThePayloadScreenThenSendsTheOrderToNorvofen() throws Exception {
        startGameWithUnityBound();
        login("admin1");
        String uid = new JSONObject(awaitCode(110).getString("data")).getJSONObject("content").getString("uid");
        sdk.pay("{\"LtAppId\":\"1001\",\"LtInstantId\":\"s1\",\"LtReserve\":\"r1\",\"ProductId\":\"1\",\"ProductName\":\"Gem\",\"MoneyAmount\":\"600\"}");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PayLoadActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the wait screen's lifecycle; while its wait dialog shows, no order request
        // has been sent yet.
        ActivityController<PayLoadActivity> wait = Robolectric.buildActivity(PayLoadActivity.class, next).setup();
        assertTrue(dialogTexts().contains("请稍后..."));
        assertTrue(server.requests("/order/allplat").isEmpty());
        wait.recreate(); // the screen turns while it waits: still one order

        idleUntil("the demo pay dialog", () -> dialogTexts().contains("确认支付："));
        // Fields of the pay JSON reach the order under other names: LtInstantId becomes instantid
        // and LtReserve becomes reserve, while userid is the uid from the login result.
        Map<String, String> order = server.requests("/order/allplat").get(0);
        assertEquals(uid, order.get("userid"));
        assertEquals("s1", order.get("instantid"));
        assertEquals("r1", order.get("reserve"));
        // The MoneyAmount of 600 appears in the demo pay dialog's edit field and is later sent as
        // money in the charge notify.
        assertEquals("600", AppHost.editText(AppHost.dialog().getWindow().getDecorView()).getText().toString());
        AppHost.clickText("支付");
        awaitCode(140);
        idleUntil("the charge notify", () -> server.requests("/charge_demo/notify").size() == 1);
        assertEquals("600", server.requests("/charge_demo/notify").get(0).get("money"));
        // Exactly one order request, even though the wait screen was recreated once.
        assertEquals(1, server.requests("/order/allplat").size());
    }
}
