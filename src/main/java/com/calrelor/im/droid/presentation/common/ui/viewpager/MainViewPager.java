package com.calrelor.im.droid.presentation.common.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the tab screens. Pages change only through setCurrentItem (tab clicks): the pager never
 * takes a swipe, so horizontal gestures reach the pages' own content (web and React views).
 */
public class MainViewPager extends ViewPager {

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepts, so a drag can not start a page scroll even when a touch listener lets the
     * event through.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Touches that reach the pager itself are not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
