/*
 * Shows the exam React page; onInit creates it from the Exam entry point once and places it in
 * R.id.container. updatetReactFragment rebuilds the page from an int type each time it is called.
 * This class never calls onCurrent itself.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class ExamFragment extends RNMainTabFragment {
    private static final String TAG = "TrainFragment";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onInit() {
        if(getReactFragment() == null){
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.Exam));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }

    /**
     * Uses the same TAG as onInit, so the new fragment goes into the container in place of the
     * page shown before.
     */
    public void updatetReactFragment(int type){
        setReactFragment(createReactFragment(type));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }

}
