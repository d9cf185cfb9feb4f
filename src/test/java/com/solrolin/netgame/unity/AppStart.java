/*
 * Walks the app through its launch in the order Android and Unity would: the splash screen until
 * its logo has a drawable, the two activities it chains to, the wait for the Unity player while
 * printing any dialog that appears, then Unity's first calls into Kits and NetSDK. Every stage
 * goes through show(), which remembers the last printed line so that polling loops print only when
 * something changes. AppTest's per-test reset runs first, so each start has fresh singletons,
 * Wi-Fi and mounted storage.
 */
package com.solrolin.netgame.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvofen.union.SplashActivity;
import com.norvofen.union.demo.CoreTestActivity;
import com.solrolin.netgame.unity.plugin.norvofen.NetSDK;
import com.solrolin.netgame.unity.tools.Kits;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in Robolectric, its host, with the server stand-in running (README: the start command),
 * and prints what each screen and dialog shows and each message that reaches Unity.
 * -Dstart=demo starts the demo screen CoreTestActivity instead. Not a test: surefire runs it only by name.
 */
public class AppStart extends AppTest {
    /**
     * Starts empty so the first show() always prints; a real line always contains ": " and so
     * never equals it.
     */
    private String lastShown = "";

    @Test
    public void start() throws Exception {
        // Any other value of the property, or none, takes the full launch path below.
        if ("demo".equals(System.getProperty("start"))) {
            Activity demo = Robolectric.buildActivity(CoreTestActivity.class).setup().get();
            show("CoreTestActivity", AppHost.texts(demo.getWindow().getDecorView()));
            for (String button : new String[]{"登录", "退出"}) {
                // find() returns null when no visible text view shows exactly this text, so the
                // demo screen must show both buttons or this throws.
                AppHost.find(demo.getWindow().getDecorView(), button).performClick();
                // Runs delayed main-looper messages so the dialog is up before its texts are read.
                AppHost.idleFor(300);
                show("after \"" + button + "\", dialog", AppHost.dialogTexts());
            }
            return;
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        AppHost.idleUntil("the splash logo", () -> logoShown(splash.getWindow().getDecorView()));
        show("SplashActivity", Arrays.asList("logo shown"));
        // peekNextStartedActivity() leaves the intent queued, so startNext() below can still take
        // it.
        AppHost.idleUntil("the next screen", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        // Twice: first the activity the splash screen asked for, then the one that activity asks
        // for during its setup. startNext() returns null if nothing is queued, so each activity
        // must have asked before setup returns.
        for (int i = 0; i < 2; i++) {
            show("opened", Arrays.asList(AppHost.startNext().getClass().getName()));
        }
        AppHost.idleUntil("the Unity player", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Called on every poll; show() keeps repeated identical dialogs from flooding the
            // output.
            if (d != null && d.isShowing()) show("dialog", AppHost.dialogTexts());
            return UnityPlayer.currentActivity != null;
        });
        show("Unity player", Arrays.asList("running in " + UnityPlayer.currentActivity.getClass().getName()));
        // Unity's part: its first calls into Java
        show("Unity Kits.getCacheUpdateInfo()", Arrays.asList(Kits.getCacheUpdateInfo()));
        // Lets the start-up notice react to Unity's first call before its state is printed.
        AppHost.idleFor(200);
        show("start-up notice", Arrays.asList(ShadowDialog.getLatestDialog().isShowing() ? "still showing" : "closed"));
        // Results from NetSDK go to SDKLinkUI.OnSDKCallback once dispatched.
        NetSDK.getInstance().bindUnity("SDKLinkUI", "OnSDKCallback", "");
        NetSDK.getInstance().logout();
        NetSDK.getInstance().login();
        AppHost.idleFor(300);
        show("after NetSDK.login(), dialog", AppHost.dialogTexts());
        // Called for its dispatchMessage() step, which moves queued plugin messages into
        // UnityPlayer.messages; the parsed list is not kept.
        AppHost.unityResults();
        // Each entry is {object, method, payload}, printed as object.method(payload).
        for (String[] m : UnityPlayer.messages) {
            show("to Unity", Arrays.asList(m[0] + "." + m[1] + "(" + m[2] + ")"));
        }
    }

    /**
     * Depth-first; true at the first ImageView found with a drawable, so an empty ImageView alone
     * never counts as the logo.
     */
    private boolean logoShown(View v) {
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (logoShown(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * Suppresses only consecutive duplicates: lastShown is updated even when nothing is printed.
     */
    private void show(String what, List<String> texts) {
        String line = what + ": " + texts;
        if (!line.equals(lastShown)) System.out.println("[app] " + line);
        lastShown = line;
    }
}
