/*
 * Shows the course React page. onActivityCreated calls onCurrent straight away without checking
 * which tab is selected. onInit creates the Course page only if none exists yet and places it in
 * R.id.container under TAG2.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class CourseFragment extends RNMainTabFragment {

    private static final String TAG = "CourseFragment";

    private static final String TAG2 = "RNCourseFragment";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    protected void onInit() {
        if(getReactFragment() == null){
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.Course));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);
    }


}
