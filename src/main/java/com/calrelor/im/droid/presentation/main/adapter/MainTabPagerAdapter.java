/*
 * Builds the main screen's tab pages up front. For each MainTab it reuses a fragment of the same
 * class already held by the FragmentManager, or creates one by reflection. It then links that
 * fragment to this adapter and to its tab data, and stores it in the inherited fragments array at
 * the tab's index. Page count, cache count and titles all follow the tab list given to the
 * constructor.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.calrelor.im.droid.presentation.common.ui.viewpager.SlidingTabPagerAdapter;
import com.calrelor.im.droid.presentation.main.fragment.MainTabFragment;
import com.calrelor.im.droid.presentation.main.model.MainTab;

import java.util.List;

public class MainTabPagerAdapter extends SlidingTabPagerAdapter {

    private List<MainTab> tabs;

    @Override
    public int getCacheCount() {
        return tabs.size();
    }

    public MainTabPagerAdapter(FragmentManager fm, List<MainTab> tabs, Context context, ViewPager viewPager) {
        super(fm, tabs.size(), context.getApplicationContext(), viewPager);

        this.tabs = tabs;


        MainTabFragment tabFragment;

        for (MainTab tab : this.tabs) {
            try {
                tabFragment = null;
                List<Fragment> fragments = fm.getFragments();          //避免生成重复的Fragment
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        // The match is on the exact class only, so a subclass of tab.clazz is not
                        // reused. If two tabs share a class and a matching fragment exists, both
                        // slots get that same fragment.
                        if (fragment.getClass() == tab.clazz) {
                            tabFragment = (MainTabFragment) fragment;
                            break;
                        }
                    }
                }

                if (tabFragment == null) {
                    // Reflective creation needs an accessible no-argument constructor. If it
                    // throws, the exception is printed and this tab's slot in fragments is left
                    // unset.
                    tabFragment = tab.clazz.newInstance();
                }
                tabFragment.setState(this);
                tabFragment.attachTabData(tab);

                // tabIndex, not the tab's position in the list, decides the slot, so it must be a
                // valid index into the fragments array.
                this.fragments[tab.tabIndex] = tabFragment;

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MainTab tab = tabs.get(position);
        // A null tab or a resource id of 0 gets an empty title.
        return (tab != null && tab.resId != 0 ? context.getText(tab.resId) : "");
    }
}
