/*
 * Callbacks for a logo splash: show a drawable id with an ARGB background color, then end it.
 */
package com.norvofen.union;

//------------------------------------------------------------------------
//
// Logo回调类
//
//------------------------------------------------------------------------

public interface LogoCallBack {

    public void showLogo(int logoImg, int logoBgcolor);
    public void endLogo();

}
