// Stands in for the Facebook SDK's FacebookSdk: nothing to start, as nothing is shared or signed in.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
