/*
 * Shows the effort React page; onInit creates it from the Effort entry point once and places it in
 * R.id.container under TAG2. Unlike several sibling tabs, this class never calls onCurrent itself,
 * and its onActivityCreated only passes the call to the base class.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class EffortFragment extends RNMainTabFragment {

    private static final String TAG = "EffortFragment";
    private static final String TAG2 = "RNEffortFragment";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onInit() {
        if(getReactFragment() == null){
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.Effort));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }

}
