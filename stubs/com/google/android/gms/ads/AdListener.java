// Stands in for the ad service's AdListener; a() (ad closed) is never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }
}
