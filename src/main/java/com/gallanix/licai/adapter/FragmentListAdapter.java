/*
 * Serves a ViewPager one fragment per position from a list; the page count and each page come
 * straight from that list.
 */
package com.gallanix.licai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter{
    /**
     * The one-argument constructor keeps this empty list, giving zero pages. The other constructor
     * stores the caller's list itself, so later changes to it change the pages.
     */
    private List<Fragment> fragments=new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentListAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
