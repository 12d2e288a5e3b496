/*
 * Supplies one CollectionListFragment per category page of a ViewPager. The page count follows
 * whatever category list was last set.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calrelor.im.droid.presentation.main.fragment.CollectionListFragment;
import com.calrelor.im.droid.presentation.main.model.TabList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 收藏的ViewPager的适配器
 */
public class CollectionViewPagerAdapter extends FragmentPagerAdapter {

    public CollectionViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public CollectionViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    List<TabList> categories = new ArrayList<>();


    public List<TabList> getCategories() {
        return categories;
    }

    public void setCategories(List<TabList> categories) {
        // Replaces the list reference without notifying the pager. Callers need to call
        // notifyDataSetChanged for a new count to take effect.
        this.categories = categories;
    }

    /**
     * Caches fragments by category reminderId rather than by position. A category therefore keeps
     * the same fragment instance when the list is replaced or reordered, and two categories with
     * the same reminderId share one fragment.
     */
    Map<Integer, CollectionListFragment> fragmentMap = new HashMap<>();

    /**
     * Return the Fragment associated with a specified position.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        int categoryId = categories.get(position).reminderId;
        if (!fragmentMap.containsKey(categoryId)) {
            fragmentMap.put(categoryId, CollectionListFragment.newInstance(categories.get(position).reminderId));
        }
        return Objects.requireNonNull(fragmentMap.get(categoryId));
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return getCategories().size();
    }
}
