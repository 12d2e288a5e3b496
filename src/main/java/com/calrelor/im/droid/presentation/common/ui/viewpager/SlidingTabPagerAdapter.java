package com.calrelor.im.droid.presentation.common.ui.viewpager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrelor.im.droid.presentation.main.fragment.MainTabFragment;

/**
 * Base of the tab pager adapters. Subclasses fill {@link #fragments} (one slot per page) in their
 * constructor; the host forwards the pager's page events to {@link #onPageSelected(int)} and
 * {@link #onPageScrolled(int)}, and the page that becomes current is told so through
 * {@link MainTabFragment#onCurrent()}.
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * One fragment per page, indexed by page position.
     */
    protected final MainTabFragment[] fragments;

    /**
     * The application context, for resources such as page titles.
     */
    protected final Context context;

    protected final ViewPager viewPager;

    /**
     * Page last reported as current, -1 before any.
     */
    private int currentPosition = -1;

    public SlidingTabPagerAdapter(FragmentManager fm, int count, Context context, ViewPager viewPager) {
        super(fm);
        this.fragments = new MainTabFragment[count];
        this.context = context;
        this.viewPager = viewPager;
    }

    /**
     * Number of leading pages that are kept alive once created, even when the pager would destroy
     * them.
     */
    public abstract int getCacheCount();

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Cached pages stay attached, so their views (often React or web pages) are not rebuilt.
        if (position < getCacheCount()) {
            return;
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Called by the host when a page is selected; tells that page it is now the current one. Safe
     * to call again for the same page.
     */
    public void onPageSelected(int position) {
        MainTabFragment fragment = getFragment(position);
        if (fragment == null) {
            return;
        }
        currentPosition = position;
        fragment.onCurrent();
    }

    /**
     * Called by the host while the pager scrolls. When the pager has come to rest on a page that
     * was never reported (for example the first page on the first layout, for which the pager
     * sends no selection), that page is reported as current.
     */
    public void onPageScrolled(int position) {
        if (viewPager == null || viewPager.getCurrentItem() != position || position == currentPosition) {
            return;
        }
        onPageSelected(position);
    }

    /**
     * Whether the fragment is the page last reported as current.
     */
    public boolean isCurrent(Fragment fragment) {
        MainTabFragment current = getFragment(currentPosition);
        return current != null && current == fragment;
    }

    private MainTabFragment getFragment(int position) {
        if (position < 0 || position >= fragments.length) {
            return null;
        }
        return fragments[position];
    }
}
