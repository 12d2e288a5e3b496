/*
 * Supplies the pages of an in-session search pager, one fragment per TabList category, keyed by
 * the category's reminderId. The pictures-and-videos category gets a VideoAndPicFragment with the
 * session id and type as arguments, and every other category gets a SearchInSessionFragment.
 * Fragments are cached in fragmentMap both when created in getItem and when returned by
 * instantiateItem. setKeywords can therefore pass the search text to every cached search page.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calrelor.im.droid.presentation.main.fragment.SearchInSessionFragment;
import com.calrelor.im.droid.presentation.main.model.TabList;
import com.netease.nim.uikit.business.session.fragment.VideoAndPicFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SearchInSessionViewPagerAdapter extends FragmentPagerAdapter {
    List<TabList> categories = new ArrayList<>();
    /**
     * Keyed by reminderId rather than position, so two categories with the same id would share one
     * fragment.
     */
    HashMap<Integer, Fragment> fragmentMap = new HashMap<>();
    String sessionId;
    SessionTypeEnum sessionTypeEnum;

    /**
     * Leaves sessionId and sessionTypeEnum unset; only the other constructor fills them.
     */
    public SearchInSessionViewPagerAdapter(@NonNull FragmentManager fm, int behaviour) {
        super(fm, behaviour);
    }

    public SearchInSessionViewPagerAdapter(@NonNull FragmentManager fm, String sessionId, SessionTypeEnum sessionTypeEnum) {
        super(fm);
        this.sessionId = sessionId;
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public List<TabList> getCategories() {
        return categories;
    }

    /**
     * Swaps the list reference without notifying the pager, so the caller must refresh it
     * afterwards.
     */
    public void setCategories(List<TabList> mCategories) {
        categories = mCategories;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        int category = categories.get(position).reminderId;
        // A fragment is built only on the first request for a category; later calls reuse the
        // cached one.
        if (!fragmentMap.containsKey(category)) {
            switch (category) {
                // Pictures and videos tab
                case -10088: {
                    VideoAndPicFragment f = new VideoAndPicFragment();
                    Bundle bundle = new Bundle();
                    // The pictures-and-videos page receives the session through these two bundle
                    // keys.
                    bundle.putInt("sessionTypeEnum", sessionTypeEnum.getValue());
                    bundle.putString("sessionId", sessionId);

                    f.setArguments(bundle);
                    fragmentMap.put(category, f);
                    break;
                }
                default:
                    fragmentMap.put(category,
                            SearchInSessionFragment.newInstance(categories.get(position).reminderId, sessionId, sessionTypeEnum));
            }

        }

        return Objects.requireNonNull(fragmentMap.get(category));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentPagerAdapter may hand back a fragment the FragmentManager already holds, for
        // example after state restore, without calling getItem. The map is updated here to point
        // at the fragment actually shown.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragmentMap.put(categories.get(position).reminderId, (Fragment) item);
        }
        return item;
    }

    public void setKeywords(String keywords) {
        // Only search pages already in the map get the keywords; the pictures-and-videos page and
        // pages not yet created are skipped.
        for (Fragment f : fragmentMap.values()) {
            if (f instanceof SearchInSessionFragment) {
                ((SearchInSessionFragment) f).setKeywords(keywords);
            }
        }
    }

    @Override
    public int getCount() {
        return getCategories().size();
    }
}
