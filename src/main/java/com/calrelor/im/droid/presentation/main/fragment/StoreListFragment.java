/*
 * Shows the store list as a React child fragment, created once with the StoreList entry point and
 * reused on later inits while it exists. updatetReactFragment(int) always builds a fresh one and
 * puts it under the same tag. onCurrent is posted with a one-second delay when the host's current
 * tab item is the Store tab.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class StoreListFragment extends RNMainTabFragment {
    private static final String TAG = "StoreListFragment";
    private static final String TAG2 = "RNStoreListFragment";

    @Override
    protected void onInit() {
        if (getReactFragment() == null) {
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.StoreList));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }

    /**
     * Unlike onInit, this discards any existing React fragment, so the tag-based replace shows
     * only the newly created one.
     */
    public void updatetReactFragment(int type) {
        setReactFragment(createReactFragment(type));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabBarHelper.TabItem tabItem = ((MainActivity) getActivity()).tabBarCurrentItem;
        if (tabItem != null && tabItem.id == TabBarHelper.TabBarItemType.Store.getValue()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCurrent();
                }
            }, 1000);
        }
    }

}
