/*
 * Supplies the home view pager with one PlayMusicFragment per page, built from the tab type stored
 * at the same index in pageTypes; the page count is fixed at construction.
 */
package com.lanvania.nhactrutinh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvania.nhactrutinh.fragment.PlayMusicFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    // Tab type handed to the fragment of each page
    private final static int[] pageTypes = new int[]{
            0,
            1
    };

    private int pageCount;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        pageCount = pageTypes.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes pageTypes directly, so it must be below pageCount.
        return PlayMusicFragment.newInstance(pageTypes[position]);
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
