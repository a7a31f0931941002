// Stands in for the Facebook SDK's ShareButton: a plain, empty View; it shares nothing.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends View {
    public ShareButton(Context context) {
        super(context);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(ShareLinkContent content) {
    }
}
