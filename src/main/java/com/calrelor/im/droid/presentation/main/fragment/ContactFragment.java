/*
 * Shows the team-index React page in the address book tab. onInit builds the page once and places
 * it in R.id.container under TAG2. onActivityCreated calls onCurrent one second later, and only
 * when MainActivity's current tab is the address book.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

public class ContactFragment  extends RNMainTabFragment {
    private static final String TAG = "ContactFragment";

    private static final String TAG2 = "RNContactFragment";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is cast to MainActivity, so this fragment works only inside it; if there is no
        // current tab item, nothing is scheduled.
        TabBarHelper.TabItem tabBarCurrentItem = ((MainActivity)getActivity()).tabBarCurrentItem;
        if(tabBarCurrentItem == null){
            return;
        }
        if (tabBarCurrentItem.id == TabBarHelper.TabBarItemType.ADRESSBOOK.getValue()) {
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
        if(getReactFragment() == null) {
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.TeamIndex));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);

    }
}
