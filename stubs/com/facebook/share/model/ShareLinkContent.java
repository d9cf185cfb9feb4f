// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private ShareLinkContent() { }

    public static class Builder {
        /**
         * Setters discard values, unlike Facebook's.
         */
        public Builder setContentTitle(String title) { return this; }

        public Builder setContentDescription(String description) { return this; }

        public Builder setContentUrl(Uri contentUrl) { return this; }

        public Builder setImageUrl(Uri imageUrl) { return this; }

        public ShareLinkContent build() { return new ShareLinkContent(); }
    }
}
