/*
 * Shows saved collection items split into four categories, each on its own ViewPager page with a
 * matching tab. Tabs and pages share one index: selecting a page selects its tab, and selecting a
 * tab records the index and moves the pager. A broadcast receiver is registered in onCreate and
 * removed in onDestroy. It takes the chosen groups and members from a contact picker and asks the
 * fragment at the recorded index to forward a message to them.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.helper.MediaHelper;
import com.calrelor.im.droid.presentation.main.adapter.CollectionViewPagerAdapter;
import com.calrelor.im.droid.presentation.main.fragment.CollectionListFragment;
import com.calrelor.im.droid.presentation.main.model.TabList;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

public class CollectionListActivity extends UI {
    private BroadcastReceiver contactReceiver;
    private ViewPager viewPager;
    private TabLayout tabs;
    /**
     * Updated only in onTabSelected; starts at 0, the first category.
     */
    private int currentCollectionView;
    private CollectionViewPagerAdapter collectionViewPagerAdapter;
    /**
     * The order here fixes both tab and page positions: 0 all, 1 files, 2 pictures, 3 links.
     */
    private List<TabList> categoriesList = new ArrayList<TabList>() {{
        add(TabList.COLLECTION_ALL);
        add(TabList.COLLECTION_FILE);
        add(TabList.COLLECTION_PIC);
        add(TabList.COLLECTION_URL);
    }};

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CollectionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_collection_list);
        Watermark.getInstance().show(this);
        // 设置标题
        setTitle(R.string.collectSpace);
        init();
        initReceiver();
    }

    private void init() {
        // Views must be found first because the toolbar and pager setup both use them.
        findViews();
        // ToolBar
        updateToolbar();
        // 顶部ViewPager切换
        updateViewPager();
    }

    // 创建分类tab并绑定ViewPager
    private void updateViewPager() {
        // Tabs are created in list order, so tab i and page i show the same category.
        for (TabList item : categoriesList) {
            TabLayout.Tab tab = tabs.newTab();
            // 这里设置tab默认标题item.resId
            tab.setText(getResources().getString(item.resId));
            tabs.addTab(tab);
        }

        collectionViewPagerAdapter = new CollectionViewPagerAdapter(getSupportFragmentManager());
        collectionViewPagerAdapter.setCategories(categoriesList); // 设置分类
        viewPager.setAdapter(collectionViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 2 selects tab 2, which fires onTabSelected and sets
                // currentCollectionView to 2. This keeps the index in step with swipes as well as
                // taps.
                TabLayout.Tab tab = tabs.getTabAt(position);
                if (tab != null) {
                    // Resets the tab text to the category's string resource for that position.
                    tab.setText(categoriesList.get(position).resId);
                    tabs.selectTab(tab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentCollectionView = tab.getPosition();
                viewPager.setCurrentItem(currentCollectionView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void updateToolbar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.titleId = R.string.collectSpace;
        options.logoId = 0;
        setToolBar(R.id.toolbar, options);
    }

    private void findViews() {
        tabs = findView(R.id.tabs);
        viewPager = findView(R.id.main_tab_pager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Releases the shared MediaHelper each time the screen leaves the foreground.
        MediaHelper.getInstance().release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver; the receiver is registered in onCreate, so it
        // exists by this point.
        unregisterReceiver(contactReceiver);
    }


    /**
     * ********************** 收藏到单聊 ***********************
     */
    private void initReceiver() {
        contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] groups = intent.getStringArrayExtra("BROADCAST_CONTACT_GROUPS");
                String[] members = intent.getStringArrayExtra("BROADCAST_CONTACT_MEMBERS");

                // 转发消息逻辑
                CollectionListFragment fragment = (CollectionListFragment) collectionViewPagerAdapter.getItem(currentCollectionView);
                // Uses the adapter item at the recorded index; the cast requires the adapter to
                // return a CollectionListFragment for every category.
                fragment.onForwardMsg(groups, members);
            }
        };
        // Registered as not exported, so other apps cannot deliver this action to the receiver.
        ContextCompat.registerReceiver(this, contactReceiver, new IntentFilter("BROADCAST_CHOSE_ACTION_BroadcastService"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

}
