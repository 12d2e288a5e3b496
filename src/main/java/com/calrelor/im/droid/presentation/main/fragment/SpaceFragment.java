/*
 * Hosts the cloud-space tab as a React-backed child fragment inside R.id.container of this
 * fragment's child fragment manager. The entry point comes from the hosting MainActivity's current
 * space, and updatetReactFragment can swap it later. When the activity's current tab item is the
 * cloud-space tab, onCurrent runs one second after the activity is created.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class SpaceFragment extends RNMainTabFragment {
    private static final String TAG = "SpaceFragment";
    private static final String TAG2 = "RNSpaceFragment";

    @Override
    protected void onInit() {
        // The cast requires the host to be MainActivity. Unlike the sibling tabs, a new React
        // fragment is built on every init rather than reused.
        MainActivity activity = (MainActivity) getActivity();
        updatetReactFragment(activity.getCurrSpace());
    }

    public void updatetReactFragment(IMDReactBridgeEntryPoint point) {

        setReactFragment(createReactFragment(point));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabBarHelper.TabItem tabItem = ((MainActivity) getActivity()).tabBarCurrentItem;
        if (tabItem == null) {
            return;
        }
        if (tabItem.id == TabBarHelper.TabBarItemType.CLOUDSPACE.getValue()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCurrent();
                }
            }, 1000);
        }
    }

    public void openSpaceControl() {
        IMDReactBridgeEvent.onEventSpaceMakeDirAndUpLoad();
    }
}
