/*
 * Wraps the calendar React page from the base class in a vertical layout topped by a hidden title
 * bar. A BROADCAST_CALENDAR_PAGE_TITLE broadcast fills in the title and subtitle and shows the
 * bar, and a tap on the bar is reported through IMDReactBridgeEvent. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so each view has exactly one live receiver. On
 * first init the page comes from MainActivity.getCurrCalendar, and updatetReactFragment can swap
 * it later.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class CalendarFragment extends RNMainTabFragment {

    private static final String TAG = "CalendarFragment";

    private static final String TAG2 = "RNCalendarFragment";

    /**
     * A new instance is made in each onCreateView and kept here so that onDestroyView unregisters
     * that same instance.
     */
    private BroadcastReceiver titleReceiver;

    /**
     * The page under a title bar that stays hidden until the React page sets its title (the
     * bridge's setCalendarPageTitle broadcast); a tap on the title is passed back to the page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER);
        // GONE rather than INVISIBLE, so the bar takes no height until the first title broadcast
        // arrives.
        bar.setVisibility(View.GONE);
        final TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        final TextView subTitle = new TextView(context);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bar.addView(title);
        bar.addView(subTitle);
        bar.setOnClickListener(v -> IMDReactBridgeEvent.onEventCalendarNavTitleViewClicked());
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the React page fill all the height the bar leaves, whether
        // the bar is shown or gone.
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        titleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                title.setText(intent.getStringExtra(Constants.CALENDAR_TITLE));
                subTitle.setText(intent.getStringExtra(Constants.CALENDAR_SUBTITLE));
                bar.setVisibility(View.VISIBLE);
            }
        };
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver, so
        // only the app's own title broadcasts update the bar.
        ContextCompat.registerReceiver(requireContext(), titleReceiver, new IntentFilter(Constants.BROADCAST_CALENDAR_PAGE_TITLE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it the receiver would stay
        // registered and keep the destroyed bar and text views alive.
        requireContext().unregisterReceiver(titleReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is cast to MainActivity, so this fragment only works inside it; if there is no
        // current tab item, nothing is scheduled.
        TabBarHelper.TabItem tabBarCurrentItem = ((MainActivity)getActivity()).tabBarCurrentItem;
        if(tabBarCurrentItem == null){
            return;
        }
        // onCurrent runs only when the calendar tab is the current one, and then one second later
        // through the base handler.
        if (tabBarCurrentItem.id == TabBarHelper.TabBarItemType.CALENDAR.getValue()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCurrent();
                }
            }, 1000);
        }
    }


    @Override
    protected void onInit() {
        // Only the first init builds a page; unlike the other tabs, later calls do nothing here,
        // not even placing the page again.
        if(getReactFragment() == null) {
            IMDReactBridgeEntryPoint type = ((MainActivity)getActivity()).getCurrCalendar();
            updatetReactFragment(type);
        }
    }
    /**
     * Always builds a new fragment for the given entry point and places it under TAG2, taking the
     * place of the page in R.id.container.
     */
    public void updatetReactFragment(IMDReactBridgeEntryPoint type){
        setReactFragment(createReactFragment(type));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);

    }

}
