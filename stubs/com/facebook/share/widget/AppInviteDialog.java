// Stand-in for the Facebook SDK's invite dialog (a sign-in service, not rebuilt): answers "cancel".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogStandIn<AppInviteContent, AppInviteDialog.Result> {
    public static final class Result { }

    public AppInviteDialog(Activity activity) { }

    public static boolean canShow() { return true; }
}
