/*
 * Hosts a four-page training screen where a horizontal RecyclerView of tab items is the only way
 * to change pages, because the ViewPager consumes every touch. A tab tap, and the call
 * onItemClick(null, 0) during onCreate, updates each item's selected or normal icon, jumps the
 * pager without animation, tells the pager adapter, and moves the React bridge's appear/disappear
 * events from the old tab to the new one. onResume and onPause send the same bridge events for
 * currentTab, so init must run findViews, setupPager and setupTabs in that order before the first
 * resume.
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

public class TrainTabActivity extends UI implements DefaultHardwareBackBtnHandler, TrainTabAdapter.MyItemClickListener, ViewPager.OnPageChangeListener {

	public static void start(Context context) {
		start(context, null);
	}

	/**
	 * CLEAR_TOP together with SINGLE_TOP finishes any activities above an existing instance and
	 * hands it the intent through onNewIntent instead of creating a second instance.
	 */
	public static void startClearTop(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TrainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void start(Context context, Intent extras) {
		Intent intent = new Intent();
		intent.setClass(context, TrainTabActivity.class);
		// NEW_TASK is required because the caller may pass a non-Activity context such as an
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extras != null) intent.putExtras(extras);
		context.startActivity(intent);
	}

	private RecyclerView tabRecyclerView; // tabs
	private MainViewPager pager;
	private MainTabPagerAdapter adapter;
	private TrainTabAdapter recycleAdapter;

	/**
	 * Holds the last ViewPager scroll state; 0 is the idle state, and selectPage forwards a
	 * selection only in that state.
	 */
	private int scrollState;
	private List<MainTab> tabs;

	/**
	 * 记录当前tab
	 */
	private MainTab currentTab;

	private ArrayList<TabBarHelper.TabItem> tabItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		translucentStatus();
		setContentView(R.layout.calrelor_activity_train);
		init();
		Watermark.getInstance().show(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// currentTab is non-null here because setupTabs has already selected tab 0 during
		// onCreate.
		IMDReactBridgeEvent.onViewWillAppear(currentTab.reminderId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IMDReactBridgeEvent.onViewWillDisappear(currentTab.reminderId);
	}

	@Override
	public void invokeDefaultOnBackPressed() {

	}

	private void init() {
		findViews();
		setupPager();
		setupTabs();
	}

	private void findViews() {
		tabRecyclerView = (RecyclerView) findView(R.id.tab_recycler_view);
		pager = (MainViewPager) findView(R.id.main_tab_pager);
	}

	private void setupPager() {

		// The order must match the tab items from TabBarHelper.getTrainTabItems, because
		// onItemClick uses one position to index both tabs and tabItems.
		tabs = new ArrayList<MainTab>() {{
			add(MainTab.COURSE);
			add(MainTab.STUDY);
			add(MainTab.EXAM);
			add(MainTab.EFFORT);
		}};

		adapter = new MainTabPagerAdapter(getSupportFragmentManager(), tabs, this, pager);

		// A limit of tabs.size() (4) keeps every page's fragment alive, so switching tabs does not
		// rebuild pages.
		pager.setOffscreenPageLimit(tabs.size());
		pager.setPageTransformer(true, new FadeInOutPageTransformer());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// 重载滑动事件
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // 拦截事件
			}
		});
	}

	private void setupTabs() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		tabRecyclerView.setLayoutManager(linearLayoutManager);
		tabRecyclerView.setHasFixedSize(true);      // 设置item不会变化
		// getTabItems fills the tabItems field here, and onItemClick later reads that field
		// directly, so this call must come first.
		recycleAdapter = new TrainTabAdapter(this, getTabItems());
		recycleAdapter.setOnItemClickListener(this);
		tabRecyclerView.setAdapter(recycleAdapter);
		// Selects the first tab in code. The null view is harmless because onItemClick never reads
		// it.
		onItemClick(null, 0);
	}

	private ArrayList<TabBarHelper.TabItem> getTabItems() {
		if (tabItems == null) {
			tabItems = TabBarHelper.getTrainTabItems();
		}

		return tabItems;
	}

	// ViewPager监听
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		adapter.onPageScrolled(position);
	}

	@Override
	public void onPageSelected(int position) {
		// onPageSelected can fire in the middle of a scroll, so selectPage waits until the scroll
		// state is idle before notifying the adapter.
		selectPage();
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		scrollState = i;
		selectPage();
	}

	private void selectPage() {
		if (scrollState == 0) {
			adapter.onPageSelected(pager.getCurrentItem());
		}
	}

	@Override
	public void onItemClick(View view, int position) {

		// currentTab is null only on the first selection, which comes from setupTabs.
		if (currentTab != null) {
			IMDReactBridgeEvent.onViewWillDisappear(currentTab.reminderId);
		}

		// Marks only the clicked item as selected. For example, position 2 gives item 2 its
		// selected image and items 0, 1 and 3 their normal images.
		for (int i = 0; i < tabItems.size(); i++) {
			TabBarHelper.TabItem item = tabItems.get(i);
			if (i == position) {
				item.imageID = TabBarHelper.idToImageSelect(item.id);
			} else {
				item.imageID = TabBarHelper.idToImage(item.id);
			}
		}

		// false jumps straight to the page without a smooth-scroll animation.
		pager.setCurrentItem(position, false);
		adapter.onPageSelected(position);
		recycleAdapter.notifyDataSetChanged();

		currentTab = tabs.get(position);
		IMDReactBridgeEvent.onViewWillAppear(currentTab.reminderId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also removes the task from the recent-apps list after the activity closes.
		finishAndRemoveTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
