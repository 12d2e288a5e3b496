// Stand-in for the iielse ImageViewer (not served): tells the app what happens in the viewer.
package com.github.iielse.imageviewer.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Events of the viewer. The holder is the page concerned; the view is its item view. */
public interface ViewerCallback {

    /** The first page shown is ready. Called once, before its first onPageSelected. */
    void onInit(RecyclerView.ViewHolder viewHolder);

    /** A drag to close was let go too early, and the page goes back. */
    void onRestore(RecyclerView.ViewHolder viewHolder, View view, float fraction);

    /**
     * The page is being dragged up or down to close the viewer.
     *
     * @param fraction how far, from 0 (not moved) to 1 (half the viewer's height or more)
     */
    void onDrag(RecyclerView.ViewHolder viewHolder, View view, float fraction);

    /** The viewer is closing, by a drag, by Back or by {@code ImageViewerActionViewModel}. */
    void onRelease(RecyclerView.ViewHolder viewHolder, View view);

    /** This page is now the current one. */
    void onPageSelected(int position, RecyclerView.ViewHolder viewHolder);

    /** As {@code ViewPager2.OnPageChangeCallback#onPageScrolled}. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** As {@code ViewPager2.OnPageChangeCallback#onPageScrollStateChanged}. */
    void onPageScrollStateChanged(int state);
}
