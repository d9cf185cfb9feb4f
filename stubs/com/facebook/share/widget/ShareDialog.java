// Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt): answers "cancel".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogStandIn<ShareLinkContent, Sharer.Result> {
    public ShareDialog(Activity activity) { }

    public static boolean canShow(Class<?> contentType) { return true; }
}
