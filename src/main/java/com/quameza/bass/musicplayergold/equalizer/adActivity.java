package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the loaded interstitial, then returns to the screen that started it.
 */
public class adActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.interstitialAd.show();
        finish();
    }
}
