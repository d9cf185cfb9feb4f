// Stand-in for the Vungle ad network (an ad service, not rebuilt).
package com.vungle.publisher;

public interface EventListener {
    void onAdUnavailable(String reason);

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart();

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdPlayableChanged(boolean isAdPlayable);
}
