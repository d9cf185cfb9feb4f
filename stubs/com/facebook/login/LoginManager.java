// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt). There is no Facebook
// account on this machine: a login answers "cancel" through the callback registered for it, unless
// a test has put an account in accountOnDevice.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    /** The account that would sign in on the Facebook screen; none by default. */
    public static AccessToken accountOnDevice;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Answers on the main looper without opening a screen; Facebook's answers through
        // onActivityResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken account = accountOnDevice;
                if (callback == null) {
                    return;
                }
                if (account == null) {
                    callback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(account);
                    callback.onSuccess(new LoginResult(account));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
