/*
 * Tests the demo adapter through the static NorvofenUnity calls that a Unity game makes, and reads
 * results as codes from the messages sent to UnityPlayer. The helpers initialise on a game
 * activity, log in by answering the demo login dialog with a user name, and pay ORDER by typing an
 * amount into the amount dialog. The tests cover login success, refusal and dismissal, the order
 * and amount rules of pay, the four quit choices, logout and switching account, the toolbar
 * toasts, an extension that gives no answer, and a raw callback carrying quotes and a newline.
 */
package com.norvofen.union.platform;

import static com.solrolin.netgame.unity.AppHost.awaitCode;
import static com.solrolin.netgame.unity.AppHost.dialogTexts;
import static com.solrolin.netgame.unity.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;
import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The Demo adapter, driven as a Unity game drives NorvofenUnity. */
public class DemoAdapterTest extends AppTest {
    /**
     * ORDER has an unknown extra key and an empty RoleName. Its MoneyAmount of 1000 is shown as
     * ￥10.00 in the confirm dialog.
     */
    private static final String ORDER = "{\"LtAppId\":\"1001\",\"LtInstantId\":\"s2\",\"ProductName\":\"Gem\",\"MoneyAmount\":\"1000\",\"Unknown\":\"x\",\"RoleName\":\"\"}";
    private GameMainActivity game;

    private void init() throws Exception {
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        NorvofenUnity.init(game, true, true, "OnSDK");
        // Waits for the code 100 init result before any test step.
        awaitCode(100);
    }

    private void login(String name) throws Exception {
        // Messages are cleared first, so later checks see only what this login sends.
        UnityPlayer.messages.clear();
        NorvofenUnity.login();
        AppHost.answerDemoLogin(name);
    }

    private void payWithAmount(String amount) throws Exception {
        UnityPlayer.messages.clear();
        NorvofenUnity.pay(ORDER);
        idleUntil("the amount dialog", () -> dialogTexts().contains("确认支付："));
        AppHost.type(amount);
        AppHost.clickText("支付");
    }

    @Test
    public void loginKnownRefusedAndCancelled() throws Exception {
        init();
        // admin0 gets 110 with user_type 3. Its platlogin request sends plat_type demo and the
        // name inside the plat_data JSON.
        login("admin0");
        JSONObject content = awaitCode(110).getJSONObject("data").getJSONObject("content");
        assertEquals(3, content.getInt("user_type"));
        Map<String, String> sent = server.requests("/user/platlogin").get(0);
        assertEquals("demo", sent.get("plat_type"));
        assertEquals("admin0", new JSONObject(sent.get("plat_data")).getString("user_name"));

        // root is refused with 111, and answering the dialog with null gives 112.
        login("root");
        awaitCode(111);
        UnityPlayer.messages.clear();
        NorvofenUnity.login();
        AppHost.answerDemoLogin(null);
        awaitCode(112);
    }

    @Test
    public void payConfirmAmountRulesAndResults() throws Exception {
        init();
        UnityPlayer.messages.clear();
        NorvofenUnity.pay(ORDER);
        // Paying before any login ends at 141.
        awaitCode(141); // no LT order before login
        login("admin4");
        awaitCode(110);

        // With pay confirmation on, a purchase question comes first. Buying makes an allplat order
        // with instantid s2, then opens the amount dialog.
        AppHost.setConfig("norvofen_showpayconfirm", "true");
        UnityPlayer.messages.clear();
        NorvofenUnity.pay(ORDER);
        idleUntil("the confirm dialog", () -> dialogTexts().contains("花费￥10.00元购买“Gem”？"));
        AppHost.clickText("购买");
        idleUntil("the amount dialog", () -> dialogTexts().contains("确认支付："));
        Map<String, String> order = server.requests("/order/allplat").get(0);
        assertEquals("s2", order.get("instantid"));
        // An amount of 0 is refused inside the dialog, which stays showing its error.
        AppHost.type("0");
        AppHost.clickText("支付");
        assertTrue(dialogTexts().contains("支付金额不正确"));
        AppHost.setConfig("norvofen_showpayconfirm", "false");

        // An empty amount is refused as well, and no result reaches the game.
        payWithAmount("");
        assertTrue(dialogTexts().contains("支付金额不正确"));
        AppHost.idleFor(100);
        assertTrue(AppHost.unityResults().isEmpty());

        UnityPlayer.messages.clear();
        NorvofenUnity.pay(ORDER);
        idleUntil("the amount dialog", () -> dialogTexts().contains("确认支付："));
        // Cancelling the amount dialog gives 142.
        AppHost.clickText("取消");
        awaitCode(142);

        // 800 gives 140, and the demo notify request then carries money 800 and the user admin4.
        payWithAmount("800");
        awaitCode(140);
        idleUntil("the charge notify", () -> !server.requests("/charge_demo/notify").isEmpty());
        Map<String, String> notify = server.requests("/charge_demo/notify").get(0);
        assertEquals("800", notify.get("money"));
        assertEquals("admin4", notify.get("user_name"));
        AppHost.idleFor(100);
        assertEquals(1, AppHost.unityResults().size()); // the result comes once, after the server's notice
    }

    @Test
    public void quitChoicesSwitchLogoutToolbarAndExtensions() throws Exception {
        init();
        // Quit items 1, 2, 3 and 0 map in turn to codes 131, 132, 133 and 130. After the loop the
        // game activity is finishing.
        int[] codes = {131, 132, 133, 130};
        int[] items = {1, 2, 3, 0};
        for (int i = 0; i < codes.length; i++) {
            UnityPlayer.messages.clear();
            NorvofenUnity.quit();
            idleUntil("the quit dialog", () -> dialogTexts().contains("选择退出结果："));
            AppHost.clickItem(items[i]);
            awaitCode(codes[i]);
        }
        assertTrue(game.isFinishing());

        // Logout answers 150, and switching account opens the login dialog again.
        NorvofenUnity.logout();
        awaitCode(150);
        NorvofenUnity.switchAccount();
        idleUntil("the login dialog", () -> dialogTexts().contains("用户登录："));

        NorvofenUnity.showToolbar();
        AppHost.idleFor(20);
        assertEquals("显示工具条", AppHost.toast());
        NorvofenUnity.hideToolbar();
        AppHost.idleFor(20);
        assertEquals("隐藏工具条", AppHost.toast());

        UnityPlayer.messages.clear();
        // The payflag extension sends no result to the game under the demo adapter.
        NorvofenUnity.extension("payflag", "0");
        AppHost.idleFor(50);
        assertTrue(AppHost.unityResults().isEmpty());

        ((NorvofenAdapter) AppHost.field("com.norvofen.union.NorvofenUnity#mAdapter").get(null)).listenerCallBack(120, "say \"hi\"\n", null);
        // A result passed straight to the adapter's listenerCallBack with quotes and a newline
        // comes back unchanged in the info field of code 120.
        assertEquals("say \"hi\"\n", awaitCode(120).getString("info"));
    }
}
