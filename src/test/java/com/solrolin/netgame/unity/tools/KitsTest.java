/*
 * Robolectric tests of the Kits helpers and of AppConfig's game library versions. The first test
 * reads device info, network type and clipboard, checks the settings and installer intents and
 * storage paths, then restarts and finishes the app. The second writes the library pack file to
 * storage and checks which version AppConfig reports and sends in its update-check URL.
 */
package com.solrolin.netgame.unity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.solrolin.netgame.unity.main.Game;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class KitsTest extends AppTest {

    @Test
    public void unityReadsTheDeviceAndDrivesTheSystem() throws Exception {
        Game game = AppHost.startGame();
        // a system that refuses the device id despite the permission
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // getDeviceInfo returns a JSON string; its screenSize has the form width x height in
        // digits, such as 480x800.
        JSONObject device = new JSONObject(Kits.getDeviceInfo());
        assertNotEquals("00000000-0000-0000-ffff-000000000000", device.getString("uuid"));
        assertEquals("WIFI", device.getString("netState"));
        assertTrue(device.getInt("memory") > 0);
        assertTrue(device.getString("screenSize").matches("\\d+x\\d+"));
        assertEquals(Kits.NETWORKTYPE_WIFI, Kits.getNetWorkType());
        // The network type is read again on each call, so switching the test network to MOBILE
        // changes the next result.
        AppHost.setNetwork("MOBILE");
        assertEquals(Kits.NETWORKTYPE_MOBILE, Kits.getNetWorkType());

        // The toast shows the text as given, spaces included, but reading the clipboard back gives
        // it trimmed: " code-42 " becomes "code-42".
        Kits.setClipboardContent(" code-42 ");
        AppHost.idleFor(50);
        assertEquals("已复制到剪贴板： code-42 ", AppHost.toast());
        assertEquals("code-42", Kits.getClipboardContent());

        Kits.openSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        Kits.installAPK("/sdcard/game.apk");
        Intent install = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/sdcard/game.apk", install.getData().getPath());

        assertEquals(Environment.MEDIA_MOUNTED, Kits.getSDState());
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", Kits.getSDPath());
        assertEquals(game.getApplicationInfo().sourceDir, Kits.getApkSrc());
        assertTrue(Kits.getDllPacker().endsWith("/Resources/gamelib.pak"));

        Kits.restartApp();
        assertTrue(game.isFinishing());
        assertEquals("com.norvofen.union.SplashActivity", shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        Game again = AppHost.openGame(); // the restarted screens are tracked as before
        Kits.finishApp();
        assertTrue(again.isFinishing());
    }

    @Test
    public void gameLibraryVersionComesFromTheStorageCopyOnlyWhenItIsComplete() throws Exception {
        AppConfig config = AppConfig.getInstance();
        config.init(AppHost.app());
        // No pack is on storage yet, so only the built-in version 1 exists and the external
        // version is -1.
        assertEquals(1, config.getDllBiVer());
        assertEquals(-1, config.getDllExVer());

        // The leading "#00ff" is read as hex, giving version 255. The pack counts as complete only
        // with the closing marker this text ends with.
        writePack("#00ff newer game library[...orz...]");
        config.checkUnzipLib();
        assertEquals(255, config.getDllExVer());
        // The check URL now sends the pack's version, 255, instead of the built-in 1.
        assertTrue(config.getCheckURL().contains("&dllVersion=255&"));

        writePack("#00ff cut short");
        // getDllExVer reads the pack again on each call, so the cut-short text gives -1 at once,
        // before checkUnzipLib runs. After checkUnzipLib, the reported version falls back to the
        // built-in 1.
        assertEquals(-1, config.getDllExVer());
        config.checkUnzipLib();
        assertEquals(1, config.getDllExVer());
        // loadVerInfo rebuilds the URL, which now sends dllVersion=1 along with the game, channel,
        // app and resource versions, the network state and the request type.
        config.loadVerInfo();
        String url = config.getCheckURL();
        assertTrue(url.startsWith("http://localhost:18765/update/check?gameId=1001&channelId=2001&appType=unity&appVersion=1.0&resBuiltIn=1.0.0&resVersion=1.0.0&dllVersion=1&"));
        assertTrue(url.contains("&channel_id=2001&app_id=1001&") && url.contains("&netState=WIFI&") && url.endsWith("&reqType=updateCheck"));
    }

    private void writePack(String content) throws Exception {
        File pack = new File(AppConfig.getInstance().getDllPacker());
        pack.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(pack);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }
}
