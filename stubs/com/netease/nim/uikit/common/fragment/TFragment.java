/*
 * Stand-in for the IM UI kit (not served): the androidx Fragment base placed by UI.switchContent.
 */
package com.netease.nim.uikit.common.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class TFragment extends Fragment {

    private int containerId;
    private Handler handler;

    /** The id of the view UI.switchContent puts this fragment into. */
    public int getContainerId() {
        return containerId;
    }

    /** A handler of the main thread, for posting work from the fragment. */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** A view of this fragment's view tree, or null before the view exists. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(resId);
    }
}
