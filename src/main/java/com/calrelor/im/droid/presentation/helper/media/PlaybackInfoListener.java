/*
 * Callback contract through which a player reports state, duration, position, completion and
 * release.
 */
package com.calrelor.im.droid.presentation.helper.media;

public interface PlaybackInfoListener {
    void onStateChanged(int what);
    void onTotalDuration(int duration);
    void onPositionChanged(int position);
    void onPlaybackCompleted();
    void onRelease();
}
