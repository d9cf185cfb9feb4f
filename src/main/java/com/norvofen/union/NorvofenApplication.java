package com.norvofen.union;

import android.app.Application;

//------------------------------------------------------------------------
//
// 游戏基类 Application
//
//------------------------------------------------------------------------

public class NorvofenApplication extends Application
{

}
