package com.calrelor.im.droid.presentation.helper.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one MediaPlayer for local audio files. loadMedia prepares the file in the background;
 * once it is ready the listener gets the total duration (it then starts playback with play()).
 * While playing, the position is reported every second, and completion is reported at the end.
 * <p>
 * States passed to {@link PlaybackInfoListener#onStateChanged(int)}: 0 playing, 1 paused,
 * 2 reset, 3 completed. Listener calls may come from a background thread.
 */
public class MediaPlayerHolder implements PlayerAdapterListener {

    private static final String TAG = "MediaPlayerHolder";

    private static final int STATE_PLAYING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_RESET = 2;
    private static final int STATE_COMPLETED = 3;

    private static final long POSITION_INTERVAL_MS = 1000;

    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    private boolean prepared;

    private ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mPositionTask;

    /**
     * Listener for the callbacks above; null stops them.
     */
    public void setmPlaybackInfoListener(PlaybackInfoListener listener) {
        this.mPlaybackInfoListener = listener;
    }

    private void initializeMediaPlayer() {
        if (mMediaPlayer != null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                medisaPreparedCompled();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopUpdatingPosition(true);
                PlaybackInfoListener listener = mPlaybackInfoListener;
                if (listener != null) {
                    listener.onStateChanged(STATE_COMPLETED);
                    listener.onPlaybackCompleted();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "playback error " + what + "/" + extra);
                prepared = false;
                stopUpdatingPosition(false);
                // Returning true skips the completion callback, so completion is reported here
                // and the caller's view resets.
                PlaybackInfoListener listener = mPlaybackInfoListener;
                if (listener != null) {
                    listener.onPlaybackCompleted();
                }
                return true;
            }
        });
    }

    /**
     * Loads the file (path or uri string), dropping whatever was loaded before. Preparation is
     * asynchronous; see {@link #medisaPreparedCompled()}.
     */
    @Override
    public void loadMedia(String resourceUri) {
        initializeMediaPlayer();
        stopUpdatingPosition(false);
        prepared = false;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(resourceUri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "can not load " + resourceUri, e);
            PlaybackInfoListener listener = mPlaybackInfoListener;
            if (listener != null) {
                listener.onPlaybackCompleted();
            }
        }
    }

    /**
     * Frees the player; the next loadMedia creates a new one.
     */
    @Override
    public void release() {
        stopUpdatingPosition(false);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        prepared = false;
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        try {
            return mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Starts or resumes playback of the prepared file; ignored before preparation finished.
     */
    @Override
    public void play() {
        if (mMediaPlayer == null || !prepared || mMediaPlayer.isPlaying()) {
            return;
        }
        mMediaPlayer.start();
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onStateChanged(STATE_PLAYING);
        }
        startUpdatingPosition();
    }

    /**
     * Stops playback and unloads the file; the player can be loaded again.
     */
    @Override
    public void reset() {
        stopUpdatingPosition(false);
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            prepared = false;
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(STATE_RESET);
            }
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && prepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            stopUpdatingPosition(false);
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(STATE_PAUSED);
            }
        }
    }

    /**
     * Moves to position ms; ignored before preparation finished.
     */
    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null && prepared) {
            mMediaPlayer.seekTo(position);
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onPositionChanged(position);
            }
        }
    }

    /**
     * Called when preparation has finished: reports the total duration (ms) and the start
     * position 0. Does nothing while no file is prepared.
     */
    @Override
    public void medisaPreparedCompled() {
        if (mMediaPlayer == null || !prepared) {
            return;
        }
        PlaybackInfoListener listener = mPlaybackInfoListener;
        if (listener != null) {
            listener.onTotalDuration(mMediaPlayer.getDuration());
            listener.onPositionChanged(0);
        }
    }

    private void startUpdatingPosition() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        if (mPositionTask != null) {
            mPositionTask.cancel(false);
        }
        mPositionTask = mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 0, POSITION_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the position reports; with resetPosition the listener last sees the start position.
     */
    private void stopUpdatingPosition(boolean resetPosition) {
        if (mPositionTask != null) {
            mPositionTask.cancel(true);
            mPositionTask = null;
            if (resetPosition && mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onPositionChanged(0);
            }
        }
    }

    private void updateProgress() {
        MediaPlayer player = mMediaPlayer;
        PlaybackInfoListener listener = mPlaybackInfoListener;
        if (player == null || listener == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                listener.onPositionChanged(player.getCurrentPosition());
            }
        } catch (IllegalStateException e) {
            // The player was released between the checks.
        }
    }
}
