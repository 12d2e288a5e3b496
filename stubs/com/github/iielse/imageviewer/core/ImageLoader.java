// Stand-in for the iielse ImageViewer (not served): fills the viewer's pages with their content.
package com.github.iielse.imageviewer.core;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;

/** Loads an item into the view of its page, by item type. */
public interface ImageLoader {

    /** Item type 1 (and any unknown type): a picture. */
    void load(ImageView view, Photo data, RecyclerView.ViewHolder viewHolder);

    /** Item type 2: a large picture. */
    void load(SubsamplingScaleImageView view, Photo data, RecyclerView.ViewHolder viewHolder);

    /** Item type 3: a video; call {@link ExoVideoView2#prepare(String)} with its address. */
    void load(ExoVideoView2 view, Photo data, RecyclerView.ViewHolder viewHolder);
}
