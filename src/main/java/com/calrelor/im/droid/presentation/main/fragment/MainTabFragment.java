package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.ui.viewpager.SlidingTabPagerAdapter;
import com.calrelor.im.droid.presentation.main.model.MainTab;
import com.netease.nim.uikit.common.fragment.TFragment;

/**
 * Base of the pages of a tab pager (MainActivity, TrainTabActivity, InvestigationTabActivity).
 * <p>
 * The pager adapter creates every page up front and binds it with {@link #setState} and
 * {@link #attachTabData}. The page's view is the tab's layout ({@link MainTab#layoutId}, e.g.
 * R.layout.container with its R.id.container); the real content is built lazily by
 * {@link #onInit()} the first time the page becomes current ({@link #onCurrent()}). A page told it
 * is current before its view exists initialises as soon as the view is there.
 */
public abstract class MainTabFragment extends TFragment {

    private static final String STATE_TAB = "main_tab_fragment_tab";

    /**
     * The tab this page shows; null until attachTabData (or the restored state) gives it.
     */
    private MainTab tabData;

    /**
     * The adapter holding this page, which knows which page is current.
     */
    private SlidingTabPagerAdapter adapter;

    /**
     * True once onInit has run for the current view.
     */
    private boolean loaded;

    /**
     * onCurrent came while the page could not initialise yet (no view); onInit then runs once the
     * view is created.
     */
    private boolean pendingCurrent;

    /**
     * Binds the page to its adapter; called again for pages reused after re-creation.
     */
    public void setState(SlidingTabPagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Binds the page to its tab (its layout and ids).
     */
    public void attachTabData(MainTab tab) {
        this.tabData = tab;
    }

    public MainTab getTabData() {
        return tabData;
    }

    /**
     * Whether the adapter last reported this page as the current one.
     */
    public boolean isCurrent() {
        return adapter != null && adapter.isCurrent(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tabData == null && savedInstanceState != null) {
            String name = savedInstanceState.getString(STATE_TAB);
            if (name != null) {
                try {
                    tabData = MainTab.valueOf(name);
                } catch (IllegalArgumentException ignored) {
                    // An unknown name leaves the tab to the fallback in onCreateView.
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabData != null) {
            outState.putString(STATE_TAB, tabData.name());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = layoutId();
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        // No tab layout known: an empty R.id.container, as the React tabs expect.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.container);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page was told it is current before it had a view (or it is the adapter's current
        // page and its view was rebuilt): initialise now.
        if (pendingCurrent || (!loaded && isCurrent())) {
            pendingCurrent = false;
            onCurrent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The content built by onInit lived in the old view; a new view needs a new onInit.
        loaded = false;
    }

    /**
     * The page has become the current one. The first call (per view) builds the content through
     * onInit; later calls do nothing. Before the view exists the call is remembered and honoured
     * as soon as the view is created.
     */
    public void onCurrent() {
        if (!isAdded() || getView() == null) {
            pendingCurrent = true;
            return;
        }
        if (loaded) {
            return;
        }
        loaded = true;
        onInit();
    }

    /**
     * Builds the page's content into its view (for the React tabs: places the React page into
     * R.id.container with the child fragment manager). Runs on the main thread with the view
     * created.
     */
    protected abstract void onInit();

    /**
     * The tab's layout: the bound tab's, else the first tab declared with this page class.
     */
    private int layoutId() {
        if (tabData == null) {
            for (MainTab tab : MainTab.values()) {
                if (tab.clazz == getClass()) {
                    tabData = tab;
                    break;
                }
            }
        }
        return tabData == null ? 0 : tabData.layoutId;
    }
}
