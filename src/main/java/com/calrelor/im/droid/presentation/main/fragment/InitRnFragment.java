/*
 * Loads the ReactUserAppInit entry point into R.id.container under TAG2, creating the React
 * fragment only on the first onInit. It overrides no lifecycle methods and never calls onCurrent
 * itself.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

public class InitRnFragment  extends RNMainTabFragment {

    private static final String TAG = "InitRnFragment";
    private static final String TAG2 = "InitRnFragment2";


    @Override
    protected void onInit() {
        if(getReactFragment() == null) {
            setReactFragment(createReactFragment(IMDReactBridgeEntryPoint.ReactUserAppInit));
        }
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(), getReactFragment(), R.id.container, TAG2);

    }

}
