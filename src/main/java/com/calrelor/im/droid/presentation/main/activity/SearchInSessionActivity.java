/*
 * Searches inside one chat session, with four tabs for chat text, files, pictures and links, each
 * backed by a page of SearchInSessionViewPagerAdapter built for the session id and type.
 * parseIntent must run before init, because updateViewPager builds the adapter from those values;
 * the search listeners then pass every query change to the adapter. Tab selection and page swipes
 * are kept in step, and the selected index in currentSearchView tells the forward receiver which
 * page's fragment gets chosen contacts. The receiver lives from onCreate to onDestroy.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.main.adapter.SearchInSessionViewPagerAdapter;
import com.calrelor.im.droid.presentation.main.customView.SearchInSessionSearchView;
import com.calrelor.im.droid.presentation.main.fragment.SearchInSessionFragment;
import com.calrelor.im.droid.presentation.main.model.TabList;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class SearchInSessionActivity extends UI {
    public static final String sessionId_key = "sessionId";
    public static final String sessionTypeEnum_key = "sessionTypeEnum";

    public static void start(Context context, String contactId, SessionTypeEnum sessionType) {
        Intent intent = new Intent();
        intent.setClass(context, SearchInSessionActivity.class);
        intent.putExtra(sessionId_key, contactId);
        // The enum is stored as its int value and turned back into the enum in parseIntent.
        intent.putExtra(sessionTypeEnum_key, sessionType.getValue());
        context.startActivity(intent);
    }
    SessionTypeEnum sessionTypeEnum;
    String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_in_session);
        Watermark.getInstance().show(this);
        parseIntent();
        init();
        initReceiver();
    }

    private void parseIntent() {
        // Falls back to 0 when the extra is missing.
        sessionTypeEnum = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(sessionTypeEnum_key, 0));
        sessionId = getIntent().getStringExtra(sessionId_key);
    }

    private void init() {
        findViews();
        searchViewInit();
        updateToolbar();
        updateViewPager();
    }

    private void updateViewPager() {
        // One tab per category, in list order, so tab index and page index match.
        for (TabList tabList : categoriesList) {
            TabLayout.Tab tab = tabs.newTab();
            tab.setText(getResources().getString(tabList.resId));
            tabs.addTab(tab);

        }
        searchInSessionViewPagerAdapter = new SearchInSessionViewPagerAdapter(getSupportFragmentManager()
                , sessionId, sessionTypeEnum);
        searchInSessionViewPagerAdapter.setCategories(categoriesList);
        viewPager.setAdapter(searchInSessionViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabs.getTabAt(position);
                if (tab != null) {
                    // When a swipe changes the page, the matching tab is selected; selecting an
                    // already-selected tab only reaches onTabReselected, which is empty, so there
                    // is no loop.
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
                // Records the index the forward receiver uses to pick the page's fragment, then
                // moves the pager to it.
                currentSearchView = tab.getPosition();
                viewPager.setCurrentItem(currentSearchView);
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
        options.titleId = R.string.search;
        options.logoId = 0;
        setToolBar(R.id.toolbar, options);
        // Runs after setToolBar so the toolbar and its title view already exist.
        setTitleCenter(getToolBar());
    }

    // temporarily sets a marker title to find the title TextView among the toolbar's children
    void setTitleCenter(Toolbar toolBar) {
        // The real title is kept so it can be restored once the title view has been found and
        // recentred.
        CharSequence originalTitle = toolBar.getTitle();
        String toCenterTitle = "title";
        toolBar.setTitle(toCenterTitle);

        for (int i = 0; i < toolBar.getChildCount(); i++) {
            View view = toolBar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Only the child showing the marker text is recentred, with wrap-content width,
                // full height and centre gravity.
                if (toCenterTitle.equals(textView.getText())) {
                    textView.setGravity(Gravity.CENTER);
                    Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    textView.setLayoutParams(params);
                }
            }
        }

        // Putting the original text back leaves the new centred layout params on the title view.
        toolBar.setTitle(originalTitle);
    }

    public void searchViewInit() {
        // Both calls keep the search field expanded instead of collapsing to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter exists by the time a query arrives because updateViewPager runs
                // right after this setup in init; returning false leaves the SearchView's own
                // handling in place.
                searchInSessionViewPagerAdapter.setKeywords(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke updates the keywords, so results follow the text as it is typed.
                searchInSessionViewPagerAdapter.setKeywords(newText);
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private TabLayout tabs;
    private ViewPager viewPager;
    private SearchInSessionSearchView searchView;
    /**
     * Starts at 0, the first tab, until a tab is selected.
     */
    private int currentSearchView;

    /**
     * Order sets the tab and page indices: 0 chat text, 1 files, 2 pictures, 3 links.
     */
    private List<TabList> categoriesList = new ArrayList<TabList>() {
        {

            add(TabList.SEARCH_TEXT); // 聊天记录
            add(TabList.COLLECTION_FILE);
            add(TabList.COLLECTION_PIC);
            add(TabList.COLLECTION_URL);
        }
    };
    private SearchInSessionViewPagerAdapter searchInSessionViewPagerAdapter;

    private void findViews() {
        tabs = (TabLayout) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.main_tab_pager);
        searchView = (SearchInSessionSearchView) findView(R.id.search_view);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null) {
            // Drops focus when returning to the screen so the field does not grab input straight
            // away.
            searchView.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver called from onCreate.
        unregisterReceiver(contactReceiver);
    }

    private BroadcastReceiver contactReceiver;

    private void initReceiver() {
        contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The groups array is passed first and the members array second, the same order
                // PinListSessionActivity uses for onForwardMsg.
                String[] accounts = intent.getStringArrayExtra("BROADCAST_CONTACT_GROUPS");
                String[] sessionIds = intent.getStringArrayExtra("BROADCAST_CONTACT_MEMBERS");

                // The cast means every page the adapter returns must be a SearchInSessionFragment.
                SearchInSessionFragment searchInSessionFragment = (SearchInSessionFragment) searchInSessionViewPagerAdapter.getItem(currentSearchView);
                searchInSessionFragment.onForwardMsg(accounts, sessionIds);
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, contactReceiver, new IntentFilter("BROADCAST_CHOSE_ACTION_BroadcastService"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
