// Stands in for the image loader the app calls as com.a.a.t: each call is handed on to Picasso 2.5.2.
package com.a.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {
    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** A null uri loads nothing and leaves the placeholder. */
    public t a(Uri uri) {
        request = picasso.load(uri);
        return this;
    }

    /** A null or blank path loads nothing and leaves the placeholder. */
    public t a(String path) {
        return a(path == null || path.trim().isEmpty() ? null : Uri.parse(path));
    }

    public t a(int placeholderRes) {
        request.placeholder(placeholderRes);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
