/*
 * Shows the audit-list React page in this tab: onActivityCreated calls the base class's onCurrent
 * straight away, and onInit builds the page from the AuditList entry point once, then places it in
 * R.id.container.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class AuditFragment extends RNMainTabFragment {

    private static final String TAG = "AuditFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    protected void onInit() {
        // An existing React fragment is kept, so a repeated onInit only places it again and does
        // not build a new one.
        if(getReactFragment() == null){
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.AuditList));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }

    /**
     * Unlike onInit, this always builds a new React fragment from the given int and places it
     * under the same TAG, so it takes the place of whatever page was shown.
     */
    public void updatetReactFragment(int courseType){
        setReactFragment(createReactFragment(courseType));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG);
    }
}
