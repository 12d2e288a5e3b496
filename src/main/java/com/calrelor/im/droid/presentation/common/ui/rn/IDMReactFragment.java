/*
 * Builder packs the component name and launch options into the fragment arguments, and
 * onCreateView reads them back to start a fresh root view. The lifecycle callbacks, activity
 * results and back presses are each forwarded to the React instance manager shared through the App
 * host. A permission request keeps its listener until that listener reports the result as handled.
 */
package com.calrelor.im.droid.presentation.common.ui.rn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrelor.im.droid.presentation.App;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Hosts one React Native page: the component named by the builder, started with its launch
 * options, on the app's React instance.
 */
public class IDMReactFragment extends Fragment {

    /**
     * Keys under which Builder stores the values and onCreateView reads them back.
     */
    private static final String ARG_COMPONENT_NAME = "arg_component_name";
    private static final String ARG_LAUNCH_OPTIONS = "arg_launch_options";

    private ReactRootView reactRootView;
    private PermissionListener permissionListener;

    /**
     * Looked up on every call, so all fragments talk to the one manager held by the app's host.
     */
    private ReactInstanceManager getReactInstanceManager() {
        return App.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The fragment can outlive its view; when the view is rebuilt, the earlier root view is
        // still held here and is unmounted before a new one starts the component.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
        reactRootView = new ReactRootView(requireContext());
        // Throws when the fragment was created without arguments, that is, not through Builder.
        Bundle args = requireArguments();
        reactRootView.startReactApplication(getReactInstanceManager(),
                args.getString(ARG_COMPONENT_NAME), args.getBundle(ARG_LAUNCH_OPTIONS));
        return reactRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses go to the activity only when it implements the handler interface; otherwise
        // null is passed.
        DefaultHardwareBackBtnHandler backHandler = getActivity() instanceof DefaultHardwareBackBtnHandler
                ? (DefaultHardwareBackBtnHandler) getActivity() : null;
        getReactInstanceManager().onHostResume(getActivity(), backHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no view was ever created for this fragment.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
        getReactInstanceManager().onHostDestroy(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Hands the back press to the page.
     */
    public void onBackPressed() {
        getReactInstanceManager().onBackPressed();
    }

    /**
     * Asks for permissions on behalf of the page; the listener hears the result.
     */
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is held, so a second request made before the first result arrives
        // replaces the first listener.
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The listener is dropped only once it returns true; returning false keeps it for a later
        // result.
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    public static class Builder {
        private String componentName;
        private Bundle launchOptions;

        public Builder setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setLaunchOptions(Bundle launchOptions) {
            this.launchOptions = launchOptions;
            return this;
        }

        /**
         * Each call makes a new fragment; a field that was never set is stored as null.
         */
        public IDMReactFragment build() {
            Bundle args = new Bundle();
            args.putString(ARG_COMPONENT_NAME, componentName);
            args.putBundle(ARG_LAUNCH_OPTIONS, launchOptions);
            IDMReactFragment fragment = new IDMReactFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
