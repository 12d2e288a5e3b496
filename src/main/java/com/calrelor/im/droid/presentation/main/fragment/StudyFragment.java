/*
 * Shows the study page as a React child fragment in R.id.container, creating it with the Study
 * entry point only when none exists yet. Unlike its sibling tabs, it schedules no onCurrent call
 * after activity creation.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class StudyFragment extends RNMainTabFragment {
    private static final String TAG = "StudyFragment";
    private static final String TAG2 = "RNStudyFragment";

    @Override
    protected void onInit() {
        if (getReactFragment() == null) {
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.Study));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
