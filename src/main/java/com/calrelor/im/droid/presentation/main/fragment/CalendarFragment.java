package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class CalendarFragment extends RNMainTabFragment {

    private static final String TAG = "CalendarFragment";

    private static final String TAG2 = "RNCalendarFragment";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is MainActivity. With no selected tab item yet, nothing is scheduled.
        TabBarHelper.TabItem tabBarCurrentItem = ((MainActivity)getActivity()).tabBarCurrentItem;
        if(tabBarCurrentItem == null){
            return;
        }
        if (tabBarCurrentItem.id == TabBarHelper.TabBarItemType.CALENDAR.getValue()) {
            // onCurrent runs only when the calendar tab is the selected one, and only one second
            // later.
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
        // Unlike the other tabs, nothing is re-attached when a React fragment already exists; the
        // container is left as it is.
        if(getReactFragment() == null) {
            IMDReactBridgeEntryPoint type = ((MainActivity)getActivity()).getCurrCalendar();
            updatetReactFragment(type);
        }
    }
    public void updatetReactFragment(IMDReactBridgeEntryPoint type){
        setReactFragment(createReactFragment(type));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);

    }

}
