/*
 * Base for tabs rendered by React Native. It keeps one IDMReactFragment, which subclasses create
 * with the factories and place themselves, and it forwards back presses and activity results to
 * that fragment.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;

/**
 * 通过RN渲染的Tab的父类
 */

public abstract class RNMainTabFragment extends MainTabFragment {


    private IDMReactFragment reactFragment;

    public IDMReactFragment getReactFragment() {
        return reactFragment;
    }

    public void setReactFragment(IDMReactFragment reactFragment) {
        this.reactFragment = reactFragment;
    }

    /**
     * Both factories launch the same "CalrelorReactNative" component; only the launch options choose
     * the screen.
     */
    public static IDMReactFragment createReactFragment(IMDReactBridgeEntryPoint entryPoint){

        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");

        Bundle bundle = entryPoint.getBundle();
        builder.setLaunchOptions(bundle);

        return builder.build();
    }

    /**
     * The integer variant builds its own options: the value goes under "entrypoint" and
     * "navigationBarHidden" is set to true, whereas the enum variant uses whatever bundle the
     * entry point supplies.
     */
    public static IDMReactFragment createReactFragment(int entryPoint){

        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");

        Bundle bundle = new Bundle();
        bundle.putInt("entrypoint",entryPoint);
        bundle.putBoolean("navigationBarHidden",true);
        builder.setLaunchOptions(bundle);

        return builder.build();
    }


    /**
     * Returns true whenever a React fragment exists, whether or not that screen handled the back
     * press; false, for example before onInit has set one, tells the caller to handle the press
     * itself.
     */
    public boolean onBackPressed(){
        if (reactFragment!=null){
            reactFragment.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only after super, and they are dropped when no React fragment has
        // been set.
        if (reactFragment!=null){
            reactFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
