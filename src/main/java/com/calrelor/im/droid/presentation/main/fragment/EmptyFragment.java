/*
 * Shows the Empty React entry point in this tab. onActivityCreated calls onCurrent straight away,
 * and onInit creates the page once and places it in R.id.container. updatetReactFragment rebuilds
 * the page from an int type.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class EmptyFragment extends RNMainTabFragment {

    private static final String TAG = "EmptyFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    protected void onInit() {
        if(getReactFragment() == null){
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.Empty));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }

    /**
     * Always builds a new fragment, even if onInit already made one, and places it under the same
     * TAG so it takes the place of the earlier page.
     */
    public void updatetReactFragment(int type){
        setReactFragment(createReactFragment(type));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }


}
