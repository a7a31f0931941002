package com.quameza.bass.musicplayergold.equalizer;

import android.support.v4.app.FragmentManager;

/**
 * The lower pager, in tab order: effects, equalizer bars, presets, share, sleep timer.
 */
public class SongPagerAdapter extends MainPagerAdapter {

    public SongPagerAdapter(FragmentManager fm) {
        super(fm, new EqualizerFragment(), new EqualizerFragment3(), new EqualizerFragment2(),
                new ShareFragment(), new SleepTimerFragment());
    }
}
