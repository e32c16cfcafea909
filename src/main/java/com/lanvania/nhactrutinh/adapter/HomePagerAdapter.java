package com.lanvania.nhactrutinh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.r;

import com.lanvania.nhactrutinh.fragment.PlayMusicFragment;

public class HomePagerAdapter extends r {
    // Tab type handed to the fragment of each page
    private final static int[] pageTypes = new int[]{
            0,
            1
    };

    private int pageCount;

    public HomePagerAdapter(o fm) {
        super(fm);
        pageCount = pageTypes.length;
    }

    @Override
    public Fragment a(int position) {
        return PlayMusicFragment.newInstance(pageTypes[position]);
    }

    @Override
    public int b() {
        return pageCount;
    }
}
