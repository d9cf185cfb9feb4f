/*
 * Singleton, created on first call, that connects three video ad networks (Vungle, Unity Ads,
 * AdColony) to one AdsCallBack. onCreate must run first: it stores the callback, reads a debug
 * flag and initialises each network, turning a network off when its app id config is empty.
 * showAds and checkOpen each post params on a new thread to a configured URL; showAds tries the
 * returned network names in order and stops at the first that starts an ad. Results reach the
 * callback as "adsresult|code|network", where 0 means error, 1 skipped or not completed and 2
 * completed, or as "adsopen" followed by the server status.
 */
package com.solrolin.netsdk.adssdk;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.fxlib.util.FJHttp;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Random;

import org.json.JSONObject;

public class AdsSDK {
    private static AdsSDK instance;

    public static AdsSDK getInstance() {
        if (null == instance) {
            instance = new AdsSDK();
        }
        return instance;
    }

    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * These three start true; each init method sets its flag false when its id config is empty,
     * and the show, pause and resume paths check them.
     */
    boolean openVungle = true;//判断是否开启vunlge
    boolean openUnityAds = true;//是否开启UnityAds
    boolean openAdColony = true;//是否开启AdColony

    public interface AdsCallBack {
        void onCallBack(String data);
    }

    private AdsCallBack callback;

    private boolean isDebug;

    private static final String TAG = AdsSDK.class.getName();

    public void onCreate(Activity act, AdsCallBack callback) {
        this.callback = callback;
        // The debug flag only reaches Unity Ads through setDebugMode.
        isDebug = PropertyUtil.getConfig(act, "norvofen_debug", "false").equals("true");
        initVungle(act);
        initUnityAds(act);
        initAdColony(act);
    }

    public void onPause() {
        if (openVungle) {
            vunglePub.onPause();
        }
    }

    public void onResume() {
        if (openVungle) {
            vunglePub.onResume();
        }
        if (openAdColony) {
            // Each resume asks AdColony for a fresh interstitial when none is cached or the cached
            // one has expired.
            requestInterstitialAdColony();
        }
    }
    public void showAds(final Activity act,final String params){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String reqData = FJHttp.request(PropertyUtil.getConfig(null, "ads_name_url", ""), params, "post");
                    // A "name" such as "unityads,vungle" tries Unity Ads first and falls back to
                    // Vungle when Unity Ads is not ready; unknown names are skipped, and a missing
                    // name gives [""], so nothing is shown.
                    reqData = new JSONObject(reqData).optString("name", "");
                    String[] cps = reqData.split(",");
                    for(String cp : cps){
                        //show
                        if (cp.equals("vungle") && showVungle(act)) {
                            break;
                        }
                        if (cp.equals("unityads") && showUnityAds(act)) {
                            break;
                        }
                        if (cp.equals("adcolony") && showAdColony(act)) {
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void checkOpen(final String params){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String reqData = FJHttp.request(PropertyUtil.getConfig(null, "ads_open_url", ""), params, "post");
                    // The status defaults to "0", so the callback gets e.g. "adsopen1" or
                    // "adsopen0"; if the request or parsing throws, the callback is not called.
                    reqData = new JSONObject(reqData).optString("status", "0");
                    callback.onCallBack("adsopen" + reqData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //vungle广告相关处理========================================================
    void initVungle(Activity act) {
        String appid = PropertyUtil.getConfig(act, "vungle_appid", "");
        if (appid.isEmpty()) {
            openVungle = false;
        } else {
            vunglePub.init(act, appid);
            vunglePub.setEventListeners(new EventListener() {

                @Override
                public void onAdUnavailable(String reason) {
                }

                @Override
                public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                    // A view Vungle counts as successful reports code 2; anything else reports 1.
                    // onAdUnavailable sends nothing.
                    if (wasSuccessfulView) {
                        callback.onCallBack("adsresult|2|vungle");
                    } else {
                        callback.onCallBack("adsresult|1|vungle");
                    }
                }

                @Override
                public void onAdStart() {
                }

                @Override
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                }

                @Override
                public void onAdPlayableChanged(boolean isAdPlayable) {
                }
            });
        }
    }

    boolean showVungle(Activity act) {
        boolean isShow = false;
        // Vungle plays only when it is enabled and already has an ad loaded; otherwise false lets
        // showAds try the next network.
        if (openVungle && vunglePub.isAdPlayable()) {
            vunglePub.playAd();
            isShow = true;
        }
        return isShow;
    }
    //unityads相关处理========================================================================
    void initUnityAds(Activity act) {
        String appid = PropertyUtil.getConfig(act, "unityads_gameId", "");
        if (appid.isEmpty()) {
            openUnityAds = false;
        } else {
            UnityAds.initialize(act, appid, new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                    // Code 0 is the default, so ERROR and any state not matched below both report
                    // 0.
                    String stateString = "adsresult|0|unityads";
                    if (finishState == UnityAds.FinishState.ERROR) {
                        stateString = "adsresult|0|unityads";
                    } else if (finishState == UnityAds.FinishState.SKIPPED) {
                        stateString = "adsresult|1|unityads";
                    } else if (finishState == UnityAds.FinishState.COMPLETED) {
                        stateString = "adsresult|2|unityads";
                    }
                    callback.onCallBack(stateString);
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                }
            }, false);
            UnityAds.setDebugMode(isDebug);
        }
    }

    boolean showUnityAds(Activity act) {
        boolean isShow = false;
        if (openUnityAds) {
            if (UnityAds.isReady()) {
                isShow = true;
                UnityAds.show(act);
            }
        }
        return isShow;
    }

    //adcolony相关处理=========================================================================
    void initAdColony(Activity act) {
        String appid = PropertyUtil.getConfig(act, "adcolony_appid", "");
        if (appid.isEmpty()) {
            openAdColony = false;
        } else {
            // Zone ids are comma-separated, e.g. "z1,z2"; requestInterstitialAdColony reads the
            // same list again to pick a zone.
            String[] zoneidsArr = PropertyUtil.getConfig(act, "adcolony_zoneids", "").split(",");
            AdColony.configure(act, appid, zoneidsArr);
            requestInterstitialAdColony();
        }
    }

    boolean showAdColony(Activity act) {
        boolean isShow = false;
        if (openAdColony) {
            // With no cached ad this returns false and starts a request, so showAds moves on to
            // the next network and a later call can use the filled ad.
            if (ad == null) {
                requestInterstitialAdColony();
            } else {
                isShow = true;
                ad.show();
            }
        }
        return isShow;
    }

    /**
     * Filled by onRequestFilled and cleared on close or expiry; null means no AdColony ad is ready
     * to show.
     */
    private AdColonyInterstitial ad;

    void requestInterstitialAdColony() {
        if (ad == null || ad.isExpired()) {
            final String[] zoneidsArr = PropertyUtil.getConfig(null, "adcolony_zoneids", "").split(",");
            // A zone is chosen at random, e.g. each of "z1,z2" half the time; the chosen zone is
            // captured so the re-requests after close or expiry use it again.
            final String zoneid = zoneidsArr[new Random().nextInt(zoneidsArr.length)];
            AdColony.requestInterstitial(zoneid, new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    ad = adColonyInterstitial;
                    Log.d(TAG, "onRequestFilled");
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    Log.d(TAG, "onRequestNotFilled");
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    Log.d(TAG, "onOpened");
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    // Closing drops the shown ad, asks for another in the same zone with this
                    // listener, then reports code 2; every close reports 2.
                    AdsSDK.this.ad = null;
                    AdColony.requestInterstitial(zoneid, this);
                    callback.onCallBack("adsresult|2|adcolony");
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // An expiring ad is dropped and the same zone is requested again; no callback
                    // is sent.
                    AdsSDK.this.ad = null;
                    AdColony.requestInterstitial(zoneid, this);
                    Log.d(TAG, "onExpiring");
                }
            });
        }
    }
}
