/*
 * Tests the Game start-up shell against GameServer: the update check request, the game library
 * download and unzip, and the notice dialogs for no network, removed storage, a server memory
 * limit and a failed check, download or unzip. Each test begins from AppHost.reset() through
 * AppTest, sets one condition (server fields, network, storage state or a test config file) before
 * openGame(), then polls dialog texts or UnityPlayer.currentActivity with idleUntil() and checks
 * the requests the server recorded.
 */
package com.solrolin.netgame.unity.main;

import static com.solrolin.netgame.unity.AppHost.dialog;
import static com.solrolin.netgame.unity.AppHost.dialogTexts;
import static com.solrolin.netgame.unity.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;

import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.solrolin.netgame.unity.tools.AppConfig;
import com.solrolin.netgame.unity.tools.Kits;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameShellTest extends AppTest {

    @Test
    public void startRunsUnityAfterTheUpdateCheckAndUnitysFirstCallClosesTheNotice() throws Exception {
        // a test file another app left in shared storage changes nothing
        FileOutputStream shared = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), AppConfig.GLOBAL_TEST));
        // Points the check at a path that answers nothing; the normal check at 441 proves this
        // shared copy is not read.
        shared.write("{\"checkUrl\":\"http://localhost:18765/nowhere\"}".getBytes("UTF-8"));
        shared.close();
        Game game = AppHost.openGame();
        idleUntil("the engine notice", () -> dialogTexts().contains("正在初始化引擎 ,请稍后..."));
        idleUntil("the Unity player", () -> UnityPlayer.currentActivity == game);

        assertTrue(Kits.getUseBugly());
        Map<String, String> check = server.requests("/update/check").get(0);
        assertEquals("1", check.get("dllVersion"));
        assertEquals("2001", check.get("channel_id"));
        assertEquals("updateCheck", check.get("reqType"));
        assertTrue(new File(AppConfig.getInstance().getDllPacker()).exists());
        // The engine notice outlives the Unity player's start until Unity makes its first call.
        assertTrue(dialog().isShowing());

        // The first read returns the cached info and, after an idle, closes the notice; the second
        // read at 450 returns "", so the info is handed over once.
        assertEquals(0, new JSONObject(Kits.getCacheUpdateInfo()).getInt("updateFlag"));
        AppHost.idleFor(100);
        assertFalse(dialog().isShowing());
        assertEquals("", Kits.getCacheUpdateInfo());
    }

    @Test
    public void newerGameLibraryIsDownloadedUnzippedInsideTheResourceDirAndCheckedAgain() throws Exception {
        // Three entries as name/text pairs; "../outside.txt" points above the resource dir, and
        // 461 checks that nothing is written there.
        server.setGameLibrary(2, zip("gamelib.pak", "#0002 update[...orz...]", "Data/level1.txt", "level", "../outside.txt", "x"));
        Game game = AppHost.openGame();
        idleUntil("the Unity player", () -> UnityPlayer.currentActivity == game);

        String res = AppConfig.getInstance().getResourceDir();
        assertTrue(new File(res, "Data/level1.txt").exists());
        assertFalse(new File(res, "../outside.txt").exists());
        // The downloaded archive is gone after unzipping, and the last check reports the new
        // version 2 with exactly one download.
        assertFalse(new File(AppConfig.getInstance().getDownPath(), "gamelib_2.zip").exists());
        List<Map<String, String>> checks = server.requests("/update/check");
        assertEquals("2", checks.get(checks.size() - 1).get("dllVersion"));
        assertEquals(1, server.requests("/update/dll/gamelib_2.zip").size());
    }

    @Test
    public void noNetworkOffersSettingsAndRetry() throws Exception {
        // No active network at all, so start-up stops at the network notice.
        AppHost.setNetwork(null);
        Game game = AppHost.openGame();
        idleUntil("the network notice", () -> dialogTexts().contains("系统检测到你当前没有网络连接无法继续游戏,请设置网络后重试!"));
        AppHost.clickText("设置");
        // Robolectric only records the settings intent; nothing opens, and the test goes on in the
        // same activity.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(AppHost.app()).getNextStartedActivity().getAction());

        // With a network back, the retry button resumes start-up up to the Unity player.
        AppHost.setNetwork("MOBILE");
        AppHost.clickText("重试");
        idleUntil("the Unity player", () -> UnityPlayer.currentActivity == game);
    }

    @Test
    public void storageUnavailableOffersOnlyExit() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppHost.openGame();
        idleUntil("the storage notice", () -> dialogTexts().contains("退出"));
        assertTrue(dialogTexts().contains("SD卡不可用,请检查SD卡是否松动或者拔掉数据线后重试!"));
        // The storage notice comes before any update check reaches the server.
        assertEquals(0, server.requests("/update/check").size());
    }

    @Test
    public void memoryLimitFromTheServerShowsItsTip() throws Exception {
        server.memLimitTip = "内存不足1G，无法进入游戏";
        AppHost.openGame();
        idleUntil("the memory notice", () -> dialogTexts().contains("内存不足1G，无法进入游戏"));
        assertTrue(dialogTexts().contains("退出"));
        // With the memory tip shown, the Unity player never starts.
        assertEquals(null, UnityPlayer.currentActivity);
    }

    @Test
    public void failedCheckDownloadOrUnzipOfferRetryAndExit() throws Exception {
        // a test file in the app's own folder overrides the app config: the check URL answers no update info
        FileOutputStream out = new FileOutputStream(new File(AppHost.app().getExternalFilesDir(null), AppConfig.GLOBAL_TEST));
        out.write("{\"checkUrl\":\"http://localhost:18765/nowhere\"}".getBytes("UTF-8"));
        out.close();
        AppHost.openGame();
        idleUntil("the check notice", () -> dialogTexts().contains("检测主程序版本失败,请重试！"));
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("重试", "退出")));
        // Removed so that the reset below does not read this override again.
        new File(AppHost.app().getExternalFilesDir(null), AppConfig.GLOBAL_TEST).delete();

        // Each reset drops the singletons and restores server settings, so openGame() runs
        // start-up from the beginning.
        AppHost.reset();
        // An empty library makes the download fail; the notice shows Code:404.
        server.setGameLibrary(3, new byte[0]);
        AppHost.openGame();
        idleUntil("the download notice", () -> dialogTexts().contains("下载主程序更新失败,请重试！Code:404"));

        AppHost.reset();
        // Bytes that download fine but are not a zip; the notice's text continues past the prefix
        // with the error, hence startsWith.
        server.setGameLibrary(4, "not a zip".getBytes("UTF-8"));
        AppHost.openGame();
        idleUntil("the unzip notice", () -> dialogTexts().get(0).startsWith("解压主程序更新失败,请重试！Error:"));
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("重试", "退出")));
    }

    /**
     * Takes name, text pairs, e.g. zip("a", "x", "b", "y") gives two entries; an odd count throws
     * on the last name.
     */
    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}
