package com.solrolin.netgame.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivetor.android.sdk.BrivetorActivity;
import com.facebook.login.LoginManager;
import com.norvofen.union.SplashActivity;
import com.norvofen.union.platform.IabHelper;
import com.solrolin.netgame.unity.main.Game;
import com.solrolin.netgame.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** The host's part, as Android and Unity play it: starts screens, idles the main looper, reads what is shown. */
public class AppHost {
    /**
     * Entries are "class#field", as field() reads them. dropSingletons() clears only these
     * statics; state held in any other static lasts into the next test.
     */
    public static final String[] SINGLETONS = {
            "com.norvofen.union.Norvofen#mInstance", "com.norvofen.union.NorvofenUnity#mAdapter",
            "com.norvofen.union.biz.InitLogBiz#instance", "com.solrolin.netgame.unity.plugin.PluginMgr#instance",
            "com.solrolin.netgame.unity.tools.AppConfig#instance", "com.solrolin.netgame.unity.main.GameHandler#mHandler",
            "com.norvofen.brivetor.LTBrivetor#instance", "com.solrolin.netsdk.adssdk.AdsSDK#instance",
            "com.norvofen.union.SplashActivity#isShowExitPage"};

    /** A fresh device and app state: the singletons of an earlier run dropped, settings as shipped. */
    public static GameServer reset() throws Exception {
        GameServer server = GameServer.start();
        dropSingletons();
        // The same settings every test starts from: no memory tip, ads on in this order, no newer
        // game library and no requests recorded. A test that wants otherwise sets them after
        // reset().
        server.memLimitTip = null;
        server.adsStatus = "1";
        server.adsOrder = "vungle,unityads,adcolony";
        server.setGameLibrary(-1, null);
        server.received.clear();
        // The shipped config.txt is read again, so that setConfig() changes from an earlier test
        // are gone. The path is relative to the working directory, so tests run from the module's
        // root.
        Properties config = new Properties();
        FileInputStream in = new FileInputStream("src/main/assets/norvofen_res/config.txt");
        // ISO-8859-1 is the charset Properties.load() uses for a byte stream, so keys and values
        // read here match a load from the stream itself.
        config.load(new java.io.InputStreamReader(in, "ISO-8859-1"));
        in.close();
        field("com.norvofen.union.util.PropertyUtil#mConfigTxt").set(null, config);
        // Nothing sent to Unity, no Facebook account, no purchases, and a Brivetor screen that
        // answers as cancelled by the user.
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = null;
        LoginManager.accountOnDevice = null;
        IabHelper.ownedPurchases.clear();
        IabHelper.paid = null;
        BrivetorActivity.answer = BrivetorActivity.RESULT_CANCELED_BY_USER;
        BrivetorActivity.errorDescription = null;
        // Mounted storage and Wi-Fi are the device on which the app starts without a notice.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork("WIFI");
        return server;
    }

    /** The device's network: "WIFI", "MOBILE", or null for none. */
    public static void setNetwork(String typeName) {
        NetworkInfo info = null;
        if (typeName != null) {
            // Any name but "WIFI" gets TYPE_MOBILE; the state is always CONNECTED.
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, "WIFI".equals(typeName)
                    ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            // Written into mTypeName as well, so getTypeName() returns the name given.
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        // With null there is no active network, and getActiveNetworkInfo() returns null.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Drops the app's singletons, so that the next app starts them afresh. */
    public static void dropSingletons() throws Exception {
        // Read before the loop below nulls it.
        android.os.Handler game = (android.os.Handler) field("com.solrolin.netgame.unity.main.GameHandler#mHandler").get(null);
        if (game != null) { // lets the start-up threads of a run end, and drops what they left for the looper
            Thread.sleep(700);
            game.removeCallbacksAndMessages(null);
        }
        for (String s : SINGLETONS) {
            Field f = field(s);
            // A boolean static can't take null, so it gets false; every other listed field must
            // hold a reference type, or set() throws.
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Launches the app as Android does: SplashActivity, then the screens it opens, up to Game. */
    public static Game openGame() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Only the first screen asked for is awaited; both startNext() calls then take the screens
        // already asked for.
        idleUntil("the splash logo to end", () -> shadowOf(app()).peekNextStartedActivity() != null);
        startNext();
        // The second screen after the splash must be Game, or the cast throws; with none asked
        // for, this returns null.
        return (Game) startNext();
    }

    /** Launches the app and waits until the Unity player runs. */
    public static Game startGame() throws Exception {
        Game game = openGame();
        // Setting up Game doesn't yet run Unity: currentActivity, cleared by reset(), is set only
        // when the player runs.
        idleUntil("the Unity player", () -> UnityPlayer.currentActivity == game);
        return game;
    }

    /**
     * The field may be private; for a static one, get() and set() take null as the object. A
     * missing class or field throws.
     */
    public static Field field(String classAndName) throws Exception {
        String[] parts = classAndName.split("#");
        Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
        f.setAccessible(true);
        return f;
    }

    /** Changes one setting of norvofen_res/config.txt for this run. */
    public static void setConfig(String key, String value) throws Exception {
        ((Properties) field("com.norvofen.union.util.PropertyUtil#mConfigTxt").get(null)).setProperty(key, value);
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (or fails after 20 s). */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Each round moves the looper's clock 20 ms, then sleeps 20 ms, so the app's threads and
        // its delayed messages go on about together. The condition is checked after the first
        // idle, and before the deadline, so one that holds at the last round still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Idles the main looper, its delayed messages included, for the given time. */
    public static void idleFor(long millis) throws Exception {
        // 0 or less idles nothing; any time above that idles in 20 ms rounds, so 50 ms gives about
        // three.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the next activity that the app asked for, as Android would. */
    public static Activity startNext() throws Exception {
        // getNextStartedActivity() takes the intent off the queue, so each call starts a different
        // screen; peekNextStartedActivity() leaves it there.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) return null;
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            // An intent without a component is resolved the way Android would; for one that no
            // activity handles, resolveActivity() gives null.
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        // setup() takes the screen through create, start and resume and shows it, as a launched
        // activity is.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Every text a view tree shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view and all its children are left out, and so are empty texts; order
        // is depth first, in tree order.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static Dialog dialog() {
        // The latest dialog shown, even if it has been closed since; callers check isShowing()
        // where that matters.
        return ShadowDialog.getLatestDialog();
    }

    /** What the latest dialog shows, its title and buttons included. */
    public static List<String> dialogTexts() {
        Dialog d = dialog();
        // An empty list, not an error, so a wait can call this before any dialog appears.
        if (d == null) return new ArrayList<String>();
        return texts(d.getWindow().getDecorView());
    }

    /** Clicks the visible view of the latest dialog that shows this text. */
    public static void clickText(String text) {
        // dialog() must not be null here. The first match in tree order is clicked.
        View v = find(dialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + dialogTexts());
        v.performClick();
        // Runs what the click posted for now; delayed messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the Demo adapter's login dialog: signs in as name, or cancels when name is null. */
    public static void answerDemoLogin(String name) throws Exception {
        // type() and clickText() act on the latest dialog, so this one must be showing first.
        idleUntil("the login dialog", () -> dialogTexts().contains("用户登录："));
        if (name != null) type(name);
        clickText(name != null ? "登陆" : "取消");
    }

    /** Clicks the item at this position of the latest dialog's list. */
    public static void clickItem(int position) {
        // The latest dialog must be an AlertDialog with a list, or the cast or the click throws.
        shadowOf((android.app.AlertDialog) dialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the first text field of the latest dialog. */
    public static void type(String text) {
        // The first EditText in tree order, visible or not; with none, this throws.
        editText(dialog().getWindow().getDecorView()).setText(text);
    }

    public static android.widget.EditText editText(View view) {
        // Depth first; null when the tree has none.
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View find(View view, String text) {
        // Whole-text match on visible views only, depth first; the first one found wins.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The JSON results that reached Unity, after Unity's PluginMsg.dispatchMessage(). */
    public static List<JSONObject> unityResults() throws Exception {
        // Dispatch runs first, so that queued messages reach UnityPlayer.messages before they are
        // read.
        com.solrolin.netgame.unity.plugin.PluginMsg.dispatchMessage();
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Walked under the list's own lock, so a sender that also locks it can't add midway.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Only a parameter that starts with "{" is read as JSON; a file path and the like
                // are left out. The whole list is read each time, so earlier results come again.
                if (m[2].startsWith("{")) out.add(new JSONObject(m[2]));
            }
        }
        return out;
    }

    /** Waits until Unity has received a result with this code, and returns it. */
    public static JSONObject awaitCode(final int code) throws Exception {
        // An array, as the inner class can't assign a local. All results are read each round, so
        // the last one with this code wins.
        final JSONObject[] found = new JSONObject[1];
        idleUntil("code " + code, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JSONObject o : unityResults()) {
                    if (o.optInt("code") == code) found[0] = o;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
