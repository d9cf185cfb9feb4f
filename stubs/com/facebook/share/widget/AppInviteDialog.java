// Stand-in for the Facebook SDK's invite dialog (a sign-in service, not rebuilt): answers success
// with an account in LoginManager.accountOnDevice, "cancel" without one.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogStandIn<AppInviteContent, AppInviteDialog.Result> {
    public static final class Result { }

    public AppInviteDialog(Activity activity) {
        super(new Result());
    }

    public static boolean canShow() { return true; }
}
