/*
 * Shows a bottom tab bar in a RecyclerView above a ViewPager whose swiping is switched off, and
 * currently holds a single QUESTIONNAIRE page. onCreate runs findViews, setupPager and setupTabs
 * in that order; setupTabs ends by selecting position 0, which sets currentTab. onResume and
 * onPause read currentTab, so they rely on that first selection. Each tab switch and lifecycle
 * change sends viewWillDisappear/viewWillAppear bridge events carrying the tab's reminderId. The
 * tab bar is hidden when only one tab item exists.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.common.ui.viewpager.FadeInOutPageTransformer;
import com.calrelor.im.droid.presentation.common.ui.viewpager.MainViewPager;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.main.adapter.MainTabPagerAdapter;
import com.calrelor.im.droid.presentation.main.adapter.TrainTabAdapter;
import com.calrelor.im.droid.presentation.main.model.MainTab;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

public class InvestigationTabActivity extends UI implements DefaultHardwareBackBtnHandler, TrainTabAdapter.MyItemClickListener, ViewPager.OnPageChangeListener {
    // data
    private MainTab currentTab;
    /**
     * Loaded lazily by getTabItems; onItemClick reads the field directly, so it relies on
     * getTabItems having run in findViews.
     */
    private ArrayList<TabBarHelper.TabItem> tabItems;

    /**
     * Starts the screen with no extra intent data.
     */
    public static void start(Context context) {
        start(context, null);
    }

    public static void startClearTop(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InvestigationTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, InvestigationTabActivity.class);
        // NEW_TASK is required when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the translucent status bar is in place when the layout
        // is inflated.
        translucentStatus();
        setContentView(R.layout.calrelor_activity_train);
        init();
        Watermark.getInstance().show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentTab was set by the first onItemClick in onCreate, so it is non-null by the time
        // onResume runs.
        IMDReactBridgeEvent.onViewWillAppear( currentTab.reminderId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMDReactBridgeEvent.onViewWillDisappear( currentTab.reminderId);
    }

    // /////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////底部导航栏////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////

    private List<MainTab> tabs;
    private MainTabPagerAdapter adapter;
    /**
     * Last ViewPager scroll state, kept so selectPage only acts once scrolling has settled.
     */
    private int scrollState;

    private RecyclerView tabRecyclerView;
    private TrainTabAdapter recycleAdapter;
    private MainViewPager pager;

    private void init() {
        findViews();
        setupPager();
        setupTabs();
    }

    private void findViews() {
        tabRecyclerView = findView(R.id.tab_recycler_view);
        pager = findView(R.id.main_tab_pager);
        // With a single tab item there is nothing to switch between, so the bar is hidden.
        if (getTabItems().size() == 1) {
            tabRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setupPager() {
        // Page list for the adapter; onItemClick also indexes this list with the tab position, so
        // each position must be less than tabs.size().
        tabs = new ArrayList<MainTab>() {{
            add(MainTab.QUESTIONNAIRE);
        }};
        adapter = new MainTabPagerAdapter(getSupportFragmentManager(), tabs, this, pager);
        // Keeps every page in memory, since the limit equals the page count (1 here).
        pager.setOffscreenPageLimit(tabs.size());
        pager.setPageTransformer(true, new FadeInOutPageTransformer());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // Consuming every touch disables swiping, so pages change only through onItemClick.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void setupTabs() {
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecyclerView.setLayoutManager(layout);
        tabRecyclerView.setHasFixedSize(true);
        recycleAdapter = new TrainTabAdapter(this, getTabItems());
        recycleAdapter.setOnItemClickListener(this);
        tabRecyclerView.setAdapter(recycleAdapter);
        // Selects the first tab in code with a null view, which sets currentTab and marks item 0
        // as selected.
        onItemClick(null, 0);
    }

    private ArrayList<TabBarHelper.TabItem> getTabItems() {
        if (tabItems == null) {
            tabItems = TabBarHelper.getInvestigationTabItems();
        }
        return tabItems;
    }

    @Override
    public void onItemClick(View view, int position) {
        // On the first call currentTab is still null, so no disappear event is sent.
        if (currentTab != null) {
            IMDReactBridgeEvent.onViewWillDisappear( currentTab.reminderId);
        }
        for (int i = 0; i < tabItems.size(); i++) {
            TabBarHelper.TabItem tabItem = tabItems.get(i);
            if (i == position) {
                // The clicked item gets its selected icon and every other item its normal icon,
                // and the list is then redrawn.
                tabItem.imageID = TabBarHelper.idToImageSelect(tabItem.id);
            } else {
                tabItem.imageID = TabBarHelper.idToImage(tabItem.id);
            }
        }
        // false jumps straight to the page without the slide animation.
        pager.setCurrentItem(position, false);
        // Tells the adapter directly, because the pager callback forwards a selection only while
        // the scroll state is idle.
        adapter.onPageSelected(position);
        recycleAdapter.notifyDataSetChanged();
        // 记录状态
        currentTab = tabs.get(position);
        IMDReactBridgeEvent.onViewWillAppear( currentTab.reminderId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        adapter.onPageScrolled(position);
    }

    @Override
    public void onPageSelected(int position) {
        selectPage();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // For example, during a drag the state is DRAGGING and nothing is forwarded; when it
        // returns to IDLE, the pager's current item is passed to the adapter.
        scrollState = state;
        selectPage();
    }

    private void selectPage() {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            adapter.onPageSelected(pager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole task is also removed from recents.
        finishAndRemoveTask();
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
