// Stands in for the Facebook SDK's ShareLinkContent: holds a link's title, description and address.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String title, description;
    private final Uri uri;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        uri = builder.uri;
    }

    public static class Builder {
        private String title, description;
        private Uri uri;

        /** The title. */
        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        /** The description. */
        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        /** The link. */
        public Builder setContentUrl(Uri uri) {
            this.uri = uri;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
