/*
 * Lazily created single instance that wraps one MediaPlayerHolder and forwards playback commands
 * to it. It also remembers the last URL loaded and the current PlaybackInfoListener. theSame tells
 * a caller whether a URL is the one already loaded, and clearPlaybackInfoListener reports
 * completion to the old listener and then forgets both the listener and the URL. Two static
 * helpers work apart from the player: one makes a scaled video thumbnail, and the other writes a
 * bitmap to a JPEG file in image storage.
 */
package com.calrelor.im.droid.presentation.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.calrelor.im.droid.presentation.helper.media.MediaPlayerHolder;
import com.calrelor.im.droid.presentation.helper.media.PlaybackInfoListener;
import com.calrelor.im.droid.presentation.helper.media.PlayerAdapterListener;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaHelper implements PlayerAdapterListener {

    /**
     * Created once in the private constructor and kept for the life of the single instance.
     */
    private MediaPlayerHolder mMediaPlayerHolder;
    private PlaybackInfoListener playbackInfoListener;
    private String musicUrl;

    private MediaHelper() {
        mMediaPlayerHolder = new MediaPlayerHolder();
    }

    private static MediaHelper instance;
    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static MediaHelper getInstance() {
        if (instance == null) {
            instance = new MediaHelper();
        }
        return instance;
    }

    public boolean theSame(String url) {
        // Before any load, or after clearPlaybackInfoListener, musicUrl is empty, so this returns
        // false for every URL.
        return !TextUtils.isEmpty(musicUrl) && musicUrl.equals(url);
    }

    public void clearPlaybackInfoListener() {
        if (playbackInfoListener != null) {
            playbackInfoListener.onPlaybackCompleted();//停止的时候回调完成
            // With the listener cleared, a second call skips the callback and only resets the URL.
            playbackInfoListener = null;
        }
        musicUrl = null;
    }

    public void setPlaybackInfoListener(PlaybackInfoListener playerAdapterListener) {
        this.playbackInfoListener = playerAdapterListener;
        // The same listener is stored both here and in the holder, so the holder's callbacks and
        // this class's completion and release callbacks all reach one object.
        mMediaPlayerHolder.setmPlaybackInfoListener(playerAdapterListener);
    }

    @Override
    public void loadMedia(String resourceUrl) {
        // The URL is recorded before loading so that theSame matches it straight away.
        this.musicUrl = resourceUrl;
        mMediaPlayerHolder.loadMedia(resourceUrl);
    }

    @Override
    public void release() {
        // Pause, release and onRelease happen only while playing; when playback is already paused
        // or stopped, this call does nothing.
        if (mMediaPlayerHolder.isPlaying()) {
            mMediaPlayerHolder.pause();
            mMediaPlayerHolder.release();
            playbackInfoListener.onRelease();
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerHolder.isPlaying();
    }

    @Override
    public void play() {
        mMediaPlayerHolder.play();
    }

    @Override
    public void reset() {
        mMediaPlayerHolder.reset();
    }

    @Override
    public void pause() {
        mMediaPlayerHolder.pause();
    }

    @Override
    public void medisaPreparedCompled() {
        mMediaPlayerHolder.medisaPreparedCompled();
    }

    @Override
    public void seekTo(int position) {
        mMediaPlayerHolder.seekTo(position);
    }

//    获取视频缩略图
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int type) {
        // type is the thumbnail kind passed to ThumbnailUtils; the result is null when no frame
        // can be taken, and then null is returned.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, type);
        if (bitmap != null) {
            // extractThumbnail scales and centre-crops the frame to width by height, and
            // OPTIONS_RECYCLE_INPUT recycles the full-size frame.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    public static File bitmap2File(Bitmap bitmap, String filePath) {
        // ".jpg" is appended to the given name, so "abc" becomes "abc.jpg" under the image storage
        // path.
        File file = new File(StorageUtil.getWritePath(filePath + ".jpg", StorageType.TYPE_IMAGE));
        // An existing file with the same name is deleted so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // If writing fails, the stream is closed if it was opened and null is returned instead
            // of the file.
            return null;
        }
        return file;
    }
}
