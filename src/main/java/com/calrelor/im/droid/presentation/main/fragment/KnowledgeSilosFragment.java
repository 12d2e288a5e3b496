/*
 * Shows the knowledge-silos React page. After the activity is created, it calls onCurrent one
 * second later, and only if MainActivity's current tab is KNOWLEDGE. onInit creates the page once
 * and places it in R.id.container, and updatetReactFragment swaps in a page built from an int
 * type.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class KnowledgeSilosFragment extends RNMainTabFragment {

    private static final String TAG = "KnowledgeSilosFragment";

    private static final String TAG2 = "KnowledgeSilosFragment";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is cast to MainActivity, so this fragment works only inside it; if there is no
        // current tab item, nothing is scheduled.
        TabBarHelper.TabItem tabBarCurrentItem = ((MainActivity)getActivity()).tabBarCurrentItem;
        if(tabBarCurrentItem == null){
            return;
        }
        if (tabBarCurrentItem.id == TabBarHelper.TabBarItemType.KNOWLEDGE.getValue()) {
            // The call to onCurrent is posted on the base class's handler with a 1000 ms delay,
            // not run at once.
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
        if(getReactFragment() == null){
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.KnowledgeSilos));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }

    /**
     * Always builds a new fragment from courseType and places it under the same tag as onInit,
     * taking the place of whichever page was shown.
     */
    public void updatetReactFragment(int courseType){
        setReactFragment(createReactFragment(courseType));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }
}
