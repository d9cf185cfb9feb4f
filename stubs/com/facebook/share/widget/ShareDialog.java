// Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt): answers success
// with an account in LoginManager.accountOnDevice, "cancel" without one.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogStandIn<ShareLinkContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(new Sharer.Result());
    }

    public static boolean canShow(Class<?> contentType) { return true; }
}
