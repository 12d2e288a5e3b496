// Stand-in for the iielse ImageViewer (not served): the page holder of video items.
package com.github.iielse.imageviewer.viewholders;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;

/**
 * A full-page FrameLayout holding an {@link ExoVideoView2}. The video view gets the id named
 * "videoView" in the app's resources, when the app defines one, so the app can find it.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    private final ExoVideoView2 videoView;

    public VideoViewHolder(ViewGroup parent) {
        super(new FrameLayout(parent.getContext()));
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new ExoVideoView2(parent.getContext());
        int id = parent.getResources().getIdentifier("videoView", "id",
                parent.getContext().getPackageName());
        if (id != 0) {
            videoView.setId(id);
        }
        ((FrameLayout) itemView).addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ExoVideoView2 videoView() {
        return videoView;
    }
}
