/*
 * Hosts the React Native questionnaire screen as a tab. Unlike the Mine tab, it reports itself
 * current as soon as its activity is created, with no delay or tab check.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;

/**
 * 问卷调查Frag
 */

public class QuestionnaireFragment extends RNMainTabFragment {

    private static final String TAG = "QuestionnaireFragment";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.onCurrent();
    }

    @Override
    protected void onInit() {

        if (getReactFragment()==null){
            setReactFragment(QuestionnaireFragment.createReactFragment(IMDReactBridgeEntryPoint.Questionnaire));
        }

        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(),
                getReactFragment(),
                R.id.container,TAG);

    }

    /**
     * Always builds a new React fragment for the given entry point and swaps it in under the same
     * tag. The stored reference then points to the new fragment, so back presses and activity
     * results reach the new screen.
     */
    public void updatetReactFragment(int entryOfPoint){
        setReactFragment(QuestionnaireFragment.createReactFragment(entryOfPoint));
        ActivityUtils.replaceFragmentToActivity(getChildFragmentManager(),
                getReactFragment(),
                R.id.container,TAG);
    }

}
