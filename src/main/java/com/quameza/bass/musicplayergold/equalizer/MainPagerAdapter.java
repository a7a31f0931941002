package com.quameza.bass.musicplayergold.equalizer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The upper pager: the playback controls page. getFragment gives the fragment the pager shows,
 * which after a restore is the one the fragment manager kept, not the one made here.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] pages;

    public MainPagerAdapter(FragmentManager fm) {
        this(fm, new UpperOneFragment());
    }

    MainPagerAdapter(FragmentManager fm, Fragment... pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pages[position] = (Fragment) super.instantiateItem(container, position);
        return pages[position];
    }

    public Fragment getFragment(int position) {
        return pages[position];
    }
}
