/*
 * Feeds a list of fragments to a ViewPager by position. A title comes from the titles list only
 * when that list exists and has one entry per page; otherwise FragmentPagerAdapter's default is
 * used.
 */
package com.obreto.conversion.diy.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obreto.conversion.diy.base.BaseFragment;

import java.util.ArrayList;

public class CanvasPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list itself, not a copy.
     */
    private ArrayList<BaseFragment> pages;
    private ArrayList<String> titles;

    public CanvasPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {

        super(fm);

        this.pages = pages;

        // A null list is replaced by an empty one, so getCount reports zero pages instead of
        // throwing.
        if (null == pages) {
            this.pages = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {

        return pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (null != titles && titles.size() == pages.size()) {
            return titles.get(position);
        }

        return super.getPageTitle(position);
    }


}
