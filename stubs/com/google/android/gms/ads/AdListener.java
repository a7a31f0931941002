// Stands in for the ad service's AdListener; onAdClosed() is never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
