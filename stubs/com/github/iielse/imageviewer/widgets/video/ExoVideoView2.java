// Stand-in for the iielse ImageViewer (not served): the video view of the viewer's video pages,
// an ExoPlayer drawing into a TextureView kept at the video's aspect ratio.
package com.github.iielse.imageviewer.widgets.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link #prepare(String)} loads a video; it plays once {@link #resume()} is called (before or
 * after). The player is made when first needed and freed by {@link #release()}; a later
 * {@link #resume()} loads the same video again. Call from the main thread.
 */
public class ExoVideoView2 extends FrameLayout {

    /** Told when the viewer's page holding this view is dragged to close. */
    public interface Listener {
        void onDrag(ExoVideoView2 view, float fraction);

        void onRestore(ExoVideoView2 view, float fraction);

        void onRelease(ExoVideoView2 view);
    }

    private final AspectRatioFrameLayout frame;
    private final TextureView texture;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private SimpleExoPlayer player;
    private String url;
    private boolean playWanted;

    public ExoVideoView2(Context context) {
        this(context, null);
    }

    public ExoVideoView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frame = new AspectRatioFrameLayout(context);
        texture = new TextureView(context);
        frame.addView(texture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Loads the video at this address; it starts if {@link #resume()} was called. */
    public void prepare(String url) {
        this.url = url;
        SimpleExoPlayer p = player();
        p.setMediaItem(MediaItem.fromUri(url));
        p.prepare();
        p.setPlayWhenReady(playWanted);
    }

    /** Plays (or will play once prepared). */
    public void resume() {
        playWanted = true;
        if (player == null && url != null) {
            prepare(url);
        } else if (player != null) {
            player.play();
        }
    }

    public void pause() {
        playWanted = false;
        if (player != null) {
            player.pause();
        }
    }

    /** Pauses and goes back to the start. */
    public void reset() {
        pause();
        if (player != null) {
            player.seekTo(0);
        }
    }

    /** Frees the player. */
    public void release() {
        playWanted = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The player of this view, made if there is none (e.g. for a PlayerControlView). */
    public SimpleExoPlayer player() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setVideoTextureView(texture);
            player.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(VideoSize size) {
                    if (size.width > 0 && size.height > 0) {
                        frame.setAspectRatio(size.width * size.pixelWidthHeightRatio / size.height);
                    }
                }
            });
        }
        return player;
    }

    /** Used by the viewer: the page is being dragged. */
    public void dispatchDrag(float fraction) {
        for (Listener l : listeners) {
            l.onDrag(this, fraction);
        }
    }

    /** Used by the viewer: the drag was let go and the page goes back. */
    public void dispatchRestore(float fraction) {
        for (Listener l : listeners) {
            l.onRestore(this, fraction);
        }
    }

    /** Used by the viewer: the viewer closes. */
    public void dispatchRelease() {
        for (Listener l : listeners) {
            l.onRelease(this);
        }
    }
}
