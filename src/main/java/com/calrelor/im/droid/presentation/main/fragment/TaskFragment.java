/*
 * Shows the task tab as a React child fragment under TAG, creating it with the Task entry point
 * only when none exists. updatetReactFragment(int) replaces it with a freshly built one. onCurrent
 * is posted after one second when the host MainActivity's current tab item is the task tab.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class TaskFragment extends RNMainTabFragment {

    private static final String TAG = "TaskFragment";

    @Override
    protected void onInit() {
        if (getReactFragment() == null) {
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.Task));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }

    public void updatetReactFragment(int type) {
        setReactFragment(createReactFragment(type));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null current tab item ends the method here, so no delayed onCurrent is posted. The
        // cast assumes a MainActivity host.
        TabBarHelper.TabItem tabItem = ((MainActivity) getActivity()).tabBarCurrentItem;
        if (tabItem == null) {
            return;
        }
        if (tabItem.id == TabBarHelper.TabBarItemType.TASK.getValue()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCurrent();
                }
            }, 1000);
        }
    }
}
