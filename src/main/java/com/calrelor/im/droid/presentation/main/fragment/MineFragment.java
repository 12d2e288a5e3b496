/*
 * Hosts the React Native "Mine" screen as a main tab. onInit builds the React fragment once and
 * places it in the container. onActivityCreated reports the tab as current after a one-second
 * delay, but only when it is already the selected tab.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

/**
 * 我的Frag
 */

public class MineFragment extends RNMainTabFragment {

    private static final String TAG = "MineFragment";
    private static final String TAG2 = "RNMineFragment";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity; when no tab is selected yet, nothing is
        // scheduled.
        TabBarHelper.TabItem currentTabItem = ((MainActivity)getActivity()).tabBarCurrentItem;
        if (currentTabItem==null){
            return;
        }
        if (currentTabItem.id==TabBarHelper.TabBarItemType.MINE.getValue()){
            // 当前就是"我的"Tab时，延迟1秒后再触发onCurrent
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MineFragment.this.onCurrent();
                }
            },1000);
        }
    }

    @Override
    protected void onInit() {

        // An existing React fragment is reused, so repeated onInit calls keep the same screen
        // instead of building a new one.
        if (getReactFragment()==null){
            setReactFragment(MineFragment.createReactFragment(IMDReactBridgeEntryPoint.MineIndex));
        }

        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(),
                getReactFragment(),
                R.id.container,TAG2);

    }

}
