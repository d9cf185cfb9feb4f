// Stand-in for AdColony (an ad service, not rebuilt).
package com.adcolony.sdk;

public class AdColonyInterstitial {
    public boolean show() { return false; }

    public boolean isExpired() { return true; }
}
