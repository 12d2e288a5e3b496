/*
 * Control contract for a player: load a URI, play, pause, seek, reset, release, and query playing.
 */
package com.calrelor.im.droid.presentation.helper.media;

public interface PlayerAdapterListener {

    void loadMedia(String resourceUri);

    void release();

    boolean isPlaying();

    void play();

    void reset();

    void pause();

    void seekTo(int position);

    void medisaPreparedCompled();
}
