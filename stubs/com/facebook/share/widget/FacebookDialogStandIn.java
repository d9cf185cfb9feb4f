// Stand-in for the Facebook SDK's dialogs (a sign-in service, not rebuilt). Showing a dialog answers
// through the callback registered for it: success when an account is in LoginManager.accountOnDevice,
// "cancel" otherwise (no Facebook account on this machine).
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;

class FacebookDialogStandIn<CONTENT, RESULT> {
    private final RESULT success;
    private FacebookCallback<RESULT> callback;

    FacebookDialogStandIn(RESULT success) {
        this.success = success;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    /**
     * Answers without showing anything; Facebook's dialogs open a screen.
     */
    public void show(CONTENT content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (LoginManager.accountOnDevice == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(success);
                }
            }
        });
    }
}
