/*
 * Shows the workbench tab as a React child fragment, choosing the NewWorkbench or Workbench entry
 * point from the current user's role the first time one is created. After activity creation it
 * posts onCurrent with a one-second delay, but only when the team's IM status is not 2 and the
 * host's current tab item is the workbench tab.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class WorkbenchFragment extends RNMainTabFragment {
    private static final String TAG = "WorkbenchFragment";
    private static final String TAG2 = "RNWorkbenchFragment";

    @Override
    protected void onInit() {
        if (getReactFragment() == null) {
            // The role is checked only while no React fragment exists, so a later role change does
            // not swap an already-built workbench.
            setReactFragment(createReactFragment(Source.imdRepository.getUserRole().hasNewWorkBench() ? IMDReactBridgeEntryPoint.NewWorkbench : IMDReactBridgeEntryPoint.Workbench));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Source.imdRepository.getTeam().getImStatus() != 2) {
            TabBarHelper.TabItem tabItem = ((MainActivity) getActivity()).tabBarCurrentItem;
            if (tabItem != null && tabItem.id == TabBarHelper.TabBarItemType.WORKBENCH.getValue()) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onCurrent();
                    }
                }, 1000);
            }
        }

    }
}
