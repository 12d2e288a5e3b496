package com.calrelor.im.droid.presentation.common.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * The app's pull-to-refresh list, declared in the list layouts: an XRecyclerView, so it takes the
 * refresh / load-more settings, the LoadingListener, refresh() and refreshComplete(), and is still
 * a RecyclerView for the adapters that hold it.
 */
public class CPXRecycleView extends XRecyclerView {

    public CPXRecycleView(Context context) {
        super(context);
    }

    /**
     * Used when inflated from a layout.
     */
    public CPXRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPXRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
