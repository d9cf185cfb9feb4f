/*
 * Tests the google and googleWithChoose adapters through NorvofenUnity, as a Unity game calls it.
 * Owned purchases, the purchase to be paid and the Facebook account on the device are set through
 * static fields before the calls. Results are read as codes from UnityPlayer messages and as
 * requests recorded by the server. The tests cover init with the product list and reports of
 * unconsumed purchases, Facebook login, pay checked by the server, the payflag switch between
 * Google pay and the local brivetor chooser, Facebook share, invite and binding, event logging,
 * and the ads calls.
 */
package com.norvofen.union.platform;

import static com.solrolin.netgame.unity.AppHost.awaitCode;
import static com.solrolin.netgame.unity.AppHost.dialogTexts;
import static com.solrolin.netgame.unity.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brivetor.android.sdk.model.PayRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.garsario.csglobal.R;
import com.norvofen.brivetor.LTBrivetor;
import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;
import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The Google adapters, driven as a Unity game drives NorvofenUnity. */
public class GoogleAdapterTest extends AppTest {
    /**
     * ORDER carries LtJoyId 100001, which the order request sends as userid.
     */
    private static final String ORDER = "{\"LtJoyId\":\"100001\",\"LtAppId\":\"1001\",\"LtInstantId\":\"s3\",\"ProductId\":\"2\",\"ProductName\":\"Gem\",\"MoneyAmount\":\"300\"}";

    /**
     * The platform is set before the game activity is built and init runs. Messages are cleared
     * after the code 100 result.
     */
    private void init(String platform) throws Exception {
        AppHost.setConfig("access_platform", platform);
        GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        NorvofenUnity.init(game, true, true, "OnSDK");
        awaitCode(100);
        UnityPlayer.messages.clear();
    }

    /**
     * Clears messages, runs the extension, and returns the data object of the result with the
     * expected code.
     */
    private JSONObject extension(String action, String json, int code) throws Exception {
        UnityPlayer.messages.clear();
        NorvofenUnity.extension(action, json);
        return awaitCode(code).getJSONObject("data");
    }

    /**
     * Waits for the chooser's prompt text, then returns the PayRequest that LTBrivetor holds.
     */
    private PayRequest awaitLocalPaymentChooser() throws Exception {
        idleUntil("the local payment chooser", () -> dialogTexts().contains("Please select the method of payment"));
        return LTBrivetor.getInstance().getPayRequest();
    }

    @Test
    public void initLoadsProductsSetsUpBillingAndReportsUnconsumedPurchases() throws Exception {
        // A purchase owned before init is sent to the callback endpoint with its signature and
        // item type, and the test waits until it has been consumed.
        IabHelper.ownedPurchases.add(new Purchase("inapp", "{\"productId\":\"com.garsario.csglobal.item1\"}", "sig-1"));
        init("google");
        // The product list request carries the app's package name.
        assertEquals("com.garsario.csglobal", server.requests("/google/productlist").get(0).get("package"));
        idleUntil("the purchase to be consumed", IabHelper.ownedPurchases::isEmpty);
        Map<String, String> report = server.requests("/google/callback").get(0);
        assertEquals("sig-1", report.get("signature"));
        assertEquals("inapp", report.get("item_type"));
    }

    @Test
    public void loginGoesThroughFacebookToTheLtServer() throws Exception {
        init("google");
        NorvofenUnity.login();
        // With no Facebook account on the device, login ends at 112.
        awaitCode(112); // no Facebook account on this machine

        LoginManager.accountOnDevice = new AccessToken("fb-token", "fb-app", "fb42");
        NorvofenUnity.login();
        // With an account, platlogin gets plat_type garsario and the Facebook user id, and the
        // game gets 110 with user_type 1.
        JSONObject data = awaitCode(110).getJSONObject("data");
        assertEquals(1, data.getJSONObject("content").getInt("user_type"));
        Map<String, String> sent = server.requests("/user/platlogin").get(0);
        assertEquals("garsario", sent.get("plat_type"));
        assertEquals("fb42", new JSONObject(sent.get("plat_data")).getString("user_id"));

        NorvofenUnity.quit();
        // Quit answers 133 at once, with no dialog choice needed.
        awaitCode(133);
    }

    @Test
    public void googlePayIsVerifiedOrFailsAndThirdPayOpensTheLocalChooserUnlessPayflagIsOff() throws Exception {
        init("google");
        NorvofenUnity.pay(ORDER);
        // With no purchase set to be paid, pay ends at 141 after making an order with plat_type
        // google.
        awaitCode(141);
        Map<String, String> order = server.requests("/order/allplat").get(0);
        assertEquals("google", order.get("plat_type"));
        assertEquals("100001", order.get("userid"));

        // paid: the server verifies it and it is consumed; refused (empty reply) or unreachable: pay fails
        String[] signatures = {"sig-2", "", "sig-2"};
        int[] codes = {140, 141, 141};
        for (int i = 0; i < codes.length; i++) {
            // In the third round the callback points at port 1 on localhost, so verification
            // cannot reach the server.
            if (i == 2) AppHost.setConfig("NORVOFEN_CALLBACK_URL", "http://localhost:1/google/callback");
            IabHelper.paid = new Purchase("inapp", "{\"productId\":\"com.garsario.csglobal.item2\"}", signatures[i]);
            UnityPlayer.messages.clear();
            NorvofenUnity.pay(ORDER);
            awaitCode(codes[i]);
        }
        assertEquals(2, IabHelper.ownedPurchases.size()); // left for the next init to report

        UnityPlayer.messages.clear();
        // With payflag 0, 3rdpay falls back to Google. Index 4 is the fifth order: one from the
        // first pay and three from the loop.
        NorvofenUnity.extension("payflag", "0");
        NorvofenUnity.extension("3rdpay", ORDER);
        awaitCode(141);
        assertEquals("google", server.requests("/order/allplat").get(4).get("plat_type"));

        // With payflag 1, 3rdpay makes a brivetor order and opens the local chooser, whose request
        // has an LT order id, the live keys and live mode.
        NorvofenUnity.extension("payflag", "1");
        NorvofenUnity.extension("3rdpay", ORDER);
        PayRequest request = awaitLocalPaymentChooser();
        List<Map<String, String>> orders = server.requests("/order/allplat");
        assertEquals("brivetor", orders.get(5).get("plat_type"));
        assertTrue(request.getOrderId().startsWith("LT"));
        assertEquals("live-apikey-placeholder", request.getAPIKey());
        assertEquals("live-secretkey-placeholder", request.getSecretKey());
        assertTrue(request.isLiveMode());
    }

    @Test
    public void facebookExtensionsAndAdsAnswerThroughTheCallback() throws Exception {
        init("google");
        String share = "{\"shareKey\":\"k1\",\"ContentTitle\":\"t\",\"ContentDescription\":\"d\","
                + "\"ContentUrl\":\"http://game\",\"ImageUrl\":\"http://img\"}";
        String invite = "{\"ApplinkUrl\":\"http://a\",\"PreviewImageUrl\":\"http://p\"}";
        // With no account, share and invite both answer 162 with status CANCEL.
        assertEquals("CANCEL", extension("fbshare", share, 162).getString("status"));
        assertEquals("CANCEL", extension("fbinvites", invite, 162).getString("status"));

        LoginManager.accountOnDevice = new AccessToken("fb-token", "fb-app", "fb7");
        // With an account, share echoes its shareKey and invite answers type INVITE, both under
        // 160.
        assertEquals("k1", extension("fbshare", share, 160).getString("shareKey"));
        assertEquals("INVITE", extension("fbinvites", invite, 160).getString("type"));
        // Binding answers with a toast that names the Facebook user id.
        NorvofenUnity.extension("fbbinding", "{\"lt_userid\":\"100001\",\"lt_token\":\"t\"}");
        idleUntil("the binding answer", () -> "Bound facebook account fb7".equals(AppHost.toast()));

        // The event is logged by name, with the other fields as JSON, as the second entry under
        // the tag the referrer test also checks.
        NorvofenUnity.extension("kochava", "{\"eventName\":\"level\",\"lv\":3}");
        AppHost.idleFor(50);
        assertEquals("event level {\"lv\":3}", ShadowLog.getLogsForTag("Kochava").get(1).msg);

        // adsopen answers adsopen followed by the server's ads status: 1 before adsStatus is set,
        // 0 after.
        assertEquals("adsopen1", extension("adsopen", "{}", 160).getString("data"));
        server.adsStatus = "0";
        assertEquals("adsopen0", extension("adsopen", "{}", 160).getString("data"));
        // adsshow forwards its JSON unchanged as the body of the ads name request.
        NorvofenUnity.extension("adsshow", "{\"scene\":\"shop\"}");
        idleUntil("the ads order", () -> !server.requests("/ads/name").isEmpty());
        assertEquals("{\"scene\":\"shop\"}", server.requests("/ads/name").get(0).get("body"));
    }

    @Test
    public void withChooseOffersGoogleOrLocalPaymentsUnlessPayflagIsOff() throws Exception {
        init("googleWithChoose");
        NorvofenUnity.pay(ORDER);
        idleUntil("the payment chooser", () -> dialogTexts().contains("Other Local Payments"));
        assertTrue(dialogTexts().contains("Google Wallet"));
        ListView list = (ListView) AppHost.dialog().findViewById(R.id.norvofen_payment_choose_list);
        // Clicking item 1 of the payment choice list makes a brivetor order and opens the local
        // chooser with the live API key.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PayRequest request = awaitLocalPaymentChooser();
        assertEquals("brivetor", server.requests("/order/allplat").get(0).get("plat_type"));
        assertEquals("live-apikey-placeholder", request.getAPIKey());

        // After payflag 0, pay skips the choice dialog, makes a google order and ends at 141.
        NorvofenUnity.extension("payflag", "0");
        AppHost.idleFor(50);
        NorvofenUnity.pay(ORDER);
        awaitCode(141);
        assertEquals("google", server.requests("/order/allplat").get(1).get("plat_type"));

        LoginManager.accountOnDevice = new AccessToken("fb-token", "fb-app", "fb8");
        NorvofenUnity.extension("fbbinding", "{\"lt_userid\":\"100001\",\"lt_token\":\"t\"}");
        idleUntil("the binding answer", () -> "Bound facebook account fb8".equals(AppHost.toast()));
        // Binding succeeds here, so the binding failure toast is never shown.
        assertFalse(ShadowToast.showedToast("Binding faild"));
    }
}
