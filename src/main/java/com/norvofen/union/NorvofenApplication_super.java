/*
 * A base Application for a game's own Application to extend. Its onCreate runs only once, logging
 * init markers 1 and 2 around onCreate_child, which is the hook for game setup.
 */
package com.norvofen.union;

import android.app.Application;

//------------------------------------------------------------------------
//
// 游戏基类 Application
// 游戏请选用自己的 Application，继承本类
//
//------------------------------------------------------------------------

public class NorvofenApplication_super extends Application
{
    /**
     * If onCreate is called again, it skips both super.onCreate and the hook.
     */
    boolean Application_isCreated = false;
    @Override
    public void onCreate()
    {
        // 只执行一次
        if(!Application_isCreated) {
            Application_isCreated = true;
            super.onCreate();
            NorvofenUnity.addInitLog( getApplicationContext(), "1" );  // 1： Application进入onCreate
            onCreate_child();
            NorvofenUnity.addInitLog( getApplicationContext(), "2" );  // 2： Application完成onCreate
        }
    }
    // 游戏自己的事情可以写到这里面来
    public void onCreate_child()
    {
    }
}
