// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Builder builder;

    private ShareLinkContent(Builder builder) { this.builder = builder; }

    public String getContentTitle() { return builder.title; }

    public static class Builder {
        private String title;
        private String description;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String title) { this.title = title; return this; }

        public Builder setContentDescription(String description) { this.description = description; return this; }

        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }

        public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
