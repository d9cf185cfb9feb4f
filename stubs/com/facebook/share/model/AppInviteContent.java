// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the app invite to send.
package com.facebook.share.model;

public final class AppInviteContent {
    private AppInviteContent() { }

    public static class Builder {
        /**
         * Setters discard, unlike Facebook's.
         */
        public Builder setApplinkUrl(String applinkUrl) { return this; }

        public Builder setPreviewImageUrl(String previewImageUrl) { return this; }

        public AppInviteContent build() { return new AppInviteContent(); }
    }
}
