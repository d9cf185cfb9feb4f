/*
 * A process-wide singleton that fronts a platform adapter. init creates the NorvofenAdapter from
 * the application context once and hands it the activity and listener. Later calls for login,
 * payment, accounts, the toolbar, extensions and lifecycle events are forwarded to that adapter,
 * and each does nothing while no adapter exists, so they must come after init. destroy drops the
 * adapter, the context and the singleton itself, so the next getInstance builds a fresh object
 * that needs init again. startLogo works apart from the adapter, reading logo settings through
 * PropertyUtil and driving a LogoCallBack on the main thread.
 */
package com.norvofen.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FADevice;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;
import java.util.UUID;

//------------------------------------------------------------------------
//
// NORVOFEN SDK 中间件
//
//------------------------------------------------------------------------

public class Norvofen
{

    ////////////////////////////////////////////////////////////////////////
    private static final String TAG = "Norvofen";

    ////////////////////////////////////////////////////////////////////////
    private static Norvofen mInstance = null;
    /**
     * Used only in the constructor's log line.
     */
    private static final String VERSION = "v2.0.7";

    /**
     * Set by init; login and getUuid read it, so before init they see null.
     */
    private Context mAppContext = null;				// Application Context
    /**
     * Stays null until init, and also if NorvofenAdapter.create returns null; in that case every
     * forwarding method below does nothing.
     */
    private NorvofenAdapter mAdapter = null;            // 子类适配器

    // 单例化 Norvofen
    private Norvofen() {
        Log.d(TAG, ">>>>>>>> 乐堂计费聚合SDK，版本：" + VERSION + " <<<<<<<<");
    }
    public static Norvofen getInstance()
    {
        // Created lazily on the first call; destroy resets this to null, so the following call
        // creates a new instance.
        if (mInstance == null) {
            mInstance = new Norvofen();
        }
        return mInstance;
    }


    // ------------ Logo 处理 ----------------
    public void startLogo(final Activity activity, final LogoCallBack callback)
    {
        Log.d(TAG, ">> startLogo()");
        // Each setting has a default, so an absent logo name yields "" and turns the logo off.
        String    name = PropertyUtil.getConfig(activity, "platform_logo_img",      "");           // Logo图片的名字
        String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor",  "#ffffffff");  // 背景色
        String showtime= PropertyUtil.getConfig(activity, "platform_logo_showtime", "3000");       // 展示时间，单位毫秒
        // Any empty setting, or a color without a leading '#', ends the logo at once on the
        // caller's thread without posting anything.
        if("".equals(name) || "".equals(bgcolor) || "".equals(showtime) || !bgcolor.startsWith("#")) {
            Log.d(TAG, "无需展示Logo");
            callback.endLogo();
            return;
        }
        try
        {
            // Strips one trailing image extension, for example "splash.png" becomes "splash",
            // because drawable resource names carry no extension.
            name=name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
            // getIdentifier returns 0 when no drawable matches, and the check below treats that as
            // "no logo".
            final int logoImg = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
            // Parsed as a long and then cast, so eight-digit ARGB values above Integer.MAX_VALUE
            // fit: the default "#ffffffff" gives 4294967295L, which becomes -1 (opaque white). A
            // non-hex color throws and reaches the catch below.
            final int logoBgcolor = (int) Long.parseLong(bgcolor.substring(1), 16);
            final int logoShowtime= Integer.parseInt(showtime);

            // A missing image or a showtime of zero or less falls through to the endLogo at the
            // bottom.
            if(logoImg>0 && logoShowtime>0)
            {
                // The main looper makes both callbacks run on the UI thread, whichever thread
                // calls startLogo.
                Handler handler = new Handler(Looper.getMainLooper());
                // Even with a zero delay this is posted, so showLogo runs after the current
                // main-thread work rather than inside startLogo.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "展示Logo封面");
                        callback.showLogo(logoImg,logoBgcolor);
                    }
                }, 0);
                // Fires showtime milliseconds after posting; with the default "3000" the logo ends
                // about 3 seconds later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "关闭Logo封面");
                        callback.endLogo();
                    }
                }, logoShowtime);
                // The return skips the fallback endLogo below; without it the logo would be ended
                // immediately. Each path therefore calls endLogo exactly once.
                return;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "无需展示Logo");
        callback.endLogo();
    }



    // init 初始化接口
    public void init(final Activity activity, final NorvofenListener listener, boolean isFullScreen, boolean isLandScape)
    {
        Log.d(TAG, ">> init()");

        // Markers 3 and 4 bracket the adapter's init; the Application base class logs 1 and 2, and
        // login logs 5.
        addInitLog(activity, "3");  // 3: 子SDK进入init
        // The application context is stored rather than the activity; the activity itself goes
        // only to the adapter's init.
        mAppContext = activity.getApplicationContext();
        // The adapter is created only once, but a repeated init still calls the adapter's init
        // again.
        if(mAdapter==null)
        {
            mAdapter = NorvofenAdapter.create(mAppContext);        // 实例化 Adapter
        }
        if(mAdapter!=null)
        {
            mAdapter.init(activity, listener,isFullScreen,isLandScape);
        }
        addInitLog(activity, "4");  // 4: 子SDK完成init
    }


    // login 登录接口
    public void login()
    {
        Log.d(TAG, ">> login()");
        // If called before init, mAppContext is still null when it is passed here.
        addInitLog(mAppContext, "5");   // 5: 子SDK进入login
        if(mAdapter!=null)
        {
            mAdapter.login();
        }
    }

    public void setCommon(final Map<String,String> common)
    {
        Log.d(TAG, ">> setCommon()");
        if(mAdapter!=null)
        {
            mAdapter.setCommon(common);
        }
    }


    // 账号切换接口
    public void switchAccount()
    {
        Log.d(TAG, ">> switchAccount()");
        if(mAdapter!=null)
        {
            mAdapter.switchAccount();
        }
    }

    // 注销接口
    public void logout()
    {
        Log.d(TAG, ">> logout()");
        if(mAdapter!=null)
        {
            mAdapter.logout();
        }
    }

    // quit 退出接口
    public void quit()
    {
        Log.d(TAG, ">> quit()");
        if(mAdapter!=null)
        {
            Log.d(TAG, ">> quit()  !=null");
            mAdapter.quit();
        }
        Log.d(TAG, ">> quit() = null");
    }

    // pay 支付接口
    public void pay(final Map<String, String> payInfo)
    {
        Log.d(TAG, ">> pay()");
        if(mAdapter!=null)
        {
            mAdapter.pay(payInfo);
        }
    }

    // ----- Activity 生命周期管理 ------------
    // 生命周期函数，OnStart
    public void start ()
    {
        Log.d(TAG, ">> start()");
        if(mAdapter!=null)
        {
            mAdapter.onStart();
        }
    }
    // 生命周期函数，onRestart
    public void restart ()
    {
        Log.d(TAG, ">> restart()");
        if(mAdapter!=null)
        {
            mAdapter.onRestart();
        }
    }
    // 生命周期函数，OnResume
    public void resume (Activity act)
    {
        Log.d(TAG, ">> resume()");
        if(mAdapter!=null)
        {
            mAdapter.onResume(act);
        }
    }
    // 生命周期函数，OnPause
    public void pause ()
    {
        Log.d(TAG, ">> pause()");
        if(mAdapter!=null)
        {
            mAdapter.onPause();
        }
    }
    // 生命周期函数，OnStop
    public void stop ()
    {
        Log.d(TAG, ">> stop()");
        if(mAdapter!=null)
        {
            mAdapter.onStop();
        }
    }
    // 生命周期函数，OnDestroy
    public void destroy ()
    {
        Log.d(TAG, ">> destroy()");
        // The order matters: the adapter gets onDestroy before it is cleared. Any caller still
        // holding the old instance keeps an object whose calls now do nothing.
        if(mAdapter!=null)
        {
            mAdapter.onDestroy();
            mAdapter = null;
        }
        if(this.mAppContext!=null)
        {
            mAppContext =null;
        }
        mInstance = null;
        Log.d(TAG, TAG+" destroy()");
    }

    // 生命周期函数，调起Intent
    public void newIntent (Intent intent)
    {
        Log.d(TAG, ">> newIntent()");
        if(mAdapter!=null)
        {
            mAdapter.onNewIntent(intent);
        }
    }
    // 生命周期函数，Activity返回结果
    public void activityResult (int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, ">> activityResult()");
        if(mAdapter!=null)
        {
            mAdapter.onActivityResult(requestCode, resultCode, data );
        }
    }
    // 生命周期函数，配置改变
    public void onConfigurationChanged (Configuration newConfig)
    {
        Log.d(TAG, ">> onConfigurationChanged()");
        if(mAdapter!=null)
        {
            mAdapter.onConfigurationChanged(newConfig);
        }
    }

    // --- 工具浮窗 ---
    public void showToolbar()
    {
        Log.d(TAG, ">> showToolbar()");
        if(mAdapter!=null)
        {
            mAdapter.showToolbar ();
        }
    }
    // 隐藏工具浮窗
    public void hideToolbar()
    {
        Log.d(TAG, ">> hideToolbar()");
        if(mAdapter!=null)
        {
            mAdapter.hideToolbar ();
        }
    }

    // ---- 获取配置 -----
    public String getConfig(Context context, String name, String defval)
    {
        // Takes its own context, so unlike the adapter calls it works before init.
        String configTxt=PropertyUtil.getConfig(context,name,defval);
        Log.d(TAG, ">> getConfig()" + name + " ---> " + configTxt);
        return configTxt;
    }

    // ---- 扩展接口--对应NorvofenExtkey类 -----
    public void extension(String action, final String json)
    {
        Log.d(TAG, ">> extension()");
        if(mAdapter!=null)
        {
            // The action is normally one of the NorvofenExtkey constants; both strings are passed
            // on unchanged.
            mAdapter.extension(action,json);
        }
    }

    // ---- 全局统计接口 -----
    public static void sendBasicParams(Context context)
    {
        // Static, so it needs neither an instance nor init.
        NorvofenUnity.sendBasicParams( context );
    }

    // ---- 启动日志 -----
    public static void addInitLog(Context context, String type)
    {
        NorvofenUnity.addInitLog( context, type );
    }

    /**
     * 实体返回键
     */
    public void onBackPressed()
    {
        Log.d(TAG, ">> onBackPressed()");
        if (mAdapter != null)
        {
            mAdapter.onBackPressed();
        }
    }

    /**
     * 获取device uuid
     *
     * @return
     */
    @SuppressLint("HardwareIds")
    public String getUuid()
    {
        // Returned whenever a non-security exception occurs, for example a NullPointerException
        // when mAppContext is null before init.
        String uniqueId = "00000000-0000-0000-ffff-000000000000";
        try
        {
            final TelephonyManager tm = (TelephonyManager) this.mAppContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Concatenating with "" turns a null result into "null", so the hashCode calls below
            // never get a null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = ""
                    + android.provider.Settings.Secure.getString(
                    this.mAppContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The high 64 bits hold the android id's hash, sign-extended. The low 64 bits hold the
            // device id hash shifted into the upper 32 bits and the serial hash in the lower 32.
            // The 0xffffffffL mask stops a negative serial hash (for example -1) from
            // sign-extending over the device half.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            uniqueId = deviceUuid.toString();
        } catch (SecurityException e)
        {
            // Without phone-state permission these telephony calls throw SecurityException, and
            // the id then comes from FADevice instead.
            uniqueId = FADevice.getUUID(this.mAppContext);
        } catch (Exception ignored)
        {
        }
        return uniqueId;
    }

}
