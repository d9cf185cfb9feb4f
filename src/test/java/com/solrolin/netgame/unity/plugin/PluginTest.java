/*
 * Tests the plugin layer between Android and Unity: PluginMgr loading NetSDK and AvatarUpload and
 * passing lifecycle calls to them, PluginMsg holding messages until Unity dispatches them, and
 * AvatarUpload's picker for camera and album. Nothing reaches UnityPlayer.messages until
 * PluginMsg.dispatchMessage() runs, so each test calls it before reading the messages.
 */
package com.solrolin.netgame.unity.plugin;

import static com.solrolin.netgame.unity.AppHost.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.norvofen.union.Norvofen;
import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;
import com.solrolin.netgame.unity.main.Game;
import com.solrolin.netgame.unity.plugin.avatar.AvatarUpload;
import com.solrolin.netgame.unity.plugin.norvofen.NetSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class PluginTest extends AppTest {

    @Test
    public void pluginsLoadInAscendingPriorityAndEachGetsTheLifecycle() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PluginMgr.getInstance().loadPlugin(act);
        // Read by reflection: the key order of the registration map is the load order, NetSDK
        // before AvatarUpload, whose priority is 2.
        Map<?, ?> plugins = (Map<?, ?>) AppHost.field("com.solrolin.netgame.unity.plugin.PluginMgr#pluginRegs").get(PluginMgr.getInstance());
        assertEquals(Arrays.asList(NetSDK.class.getName(), AvatarUpload.class.getName()), new ArrayList<Object>(plugins.keySet()));
        assertEquals(2, AvatarUpload.getInstance().priority);

        // onCreate gives Norvofen an adapter and AvatarUpload the activity; onDestroy then clears
        // the Norvofen singleton.
        PluginMgr.getInstance().onCreate(act);
        assertNotNull(AppHost.field("com.norvofen.union.Norvofen#mAdapter").get(Norvofen.getInstance()));
        assertSame(act, AppHost.field("com.solrolin.netgame.unity.plugin.avatar.AvatarUpload#ctx").get(AvatarUpload.getInstance()));
        PluginMgr.getInstance().onDestroy(act);
        assertNull(AppHost.field("com.norvofen.union.Norvofen#mInstance").get(null));
    }

    @Test
    public void messagesWaitForUnitysDispatchAndParamsAreJoinedWithBars() throws Exception {
        // Built but not set up: loading plugins needs no created activity.
        PluginMgr.getInstance().loadPlugin(Robolectric.buildActivity(Activity.class).get());
        Plugin avatar = AvatarUpload.getInstance();
        // Sent before bindUnity, so it is dropped; only two messages arrive below.
        avatar.sendMessage("not bound: dropped");
        // Several params become one payload joined with bars: a, b, c gives "a|b|c".
        PluginMsg.getInstance().pushMessage("Obj", "OnList", "a", "b", "c");
        avatar.bindUnity("AvatarObj", "OnAvatar", "");
        avatar.sendMessage("/sdcard/image.jpg");
        assertTrue(UnityPlayer.messages.isEmpty());

        // Two dispatches deliver exactly the two queued messages, in the order they were queued.
        PluginMsg.dispatchMessage();
        PluginMsg.dispatchMessage();
        assertEquals(2, UnityPlayer.messages.size());
        assertEquals(Arrays.asList("Obj", "OnList", "a|b|c"), Arrays.asList(UnityPlayer.messages.get(0)));
        assertEquals(Arrays.asList("AvatarObj", "OnAvatar", "/sdcard/image.jpg"), Arrays.asList(UnityPlayer.messages.get(1)));
    }

    @Test
    public void albumPictureIsDownsizedToAJpegOfAtMost100KBAndItsPathSentToUnity() throws Exception {
        // A running Game is needed to receive the picker's activity result.
        Game game = AppHost.startGame();
        AvatarUpload avatar = AvatarUpload.getInstance();
        avatar.bindUnity("AvatarObj", "OnAvatar", "");
        avatar.showPicturePicker();
        AppHost.idleFor(50);
        assertTrue(dialogTexts().containsAll(Arrays.asList("选择头像", "拍照", "相册", "取消")));
        AppHost.clickItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File photo = new File(game.getCacheDir(), "photo.jpg");
        // A 2400 x 1800 gradient with random blue noise from seed 1, so the JPEG reliably exceeds
        // 100 KB and must be shrunk.
        BufferedImage image = new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 1800; y++) {
            for (int x = 0; x < 2400; x++) image.setRGB(x, y, (x / 10 << 16) + (y / 8 << 8) + random.nextInt(128));
        }
        ImageIO.write(image, "jpg", photo);
        assertTrue(photo.length() > 100 * 1024);
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        PluginMsg.dispatchMessage();
        // The last message's payload is the path of the shrunk copy, written as image.jpg at the
        // external storage root.
        String path = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        assertEquals(Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg", path);
        assertTrue(new File(path).length() > 0 && new File(path).length() <= 100 * 1024);

        // A result without data makes the plugin send "error" instead of a path.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        PluginMsg.dispatchMessage();
        assertEquals("error", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
    }

    @Test
    public void cameraWithoutStorageShowsATip() throws Exception {
        AppHost.startGame();
        // Unmounted only after start-up, which needs storage; the camera item then shows the tip
        // as a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AvatarUpload.getInstance().showPicturePicker();
        AppHost.idleFor(50);
        AppHost.clickItem(0);
        AppHost.idleFor(50);
        assertEquals("SD卡不可用，无法拍照", AppHost.toast());
    }
}
