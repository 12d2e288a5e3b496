/*
 * Stand-in for the IM UI kit (not served): lets the user record a video or pick one, and hands back a local copy.
 */
package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.storage.StorageType;

import java.io.File;

/**
 * showVideoSource offers "Record video" (the camera app) and "Choose from album" (the system
 * picker). The activity passes the results of the two request codes to onCaptureVideoResult and
 * onGetLocalVideoResult; the picked video is copied into the app's video folder and the listener
 * is called on the main thread.
 */
public class VideoMessageHelper {

    public interface VideoMessageHelperListener {

        void onVideoPicked(File file, String displayName);
    }

    private final Activity activity;
    private final VideoMessageHelperListener listener;

    public VideoMessageHelper(Activity activity, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showVideoSource(final int localRequestCode, final int captureRequestCode) {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"Record video", "Choose from album"}, (dialog, which) -> {
                    if (which == 0) {
                        chooseVideoFromCamera(captureRequestCode);
                    } else {
                        chooseVideoFromLocal(localRequestCode);
                    }
                })
                .show();
    }

    public void chooseVideoFromLocal(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, requestCode);
    }

    public void chooseVideoFromCamera(int requestCode) {
        start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
    }

    public void onGetLocalVideoResult(Intent data) {
        deliver(data);
    }

    public void onCaptureVideoResult(Intent data) {
        deliver(data);
    }

    private void deliver(Intent data) {
        PickedMedia.copyAll(activity, data, StorageType.TYPE_VIDEO, "mp4", (file, displayName) -> {
            if (listener != null) {
                listener.onVideoPicked(file, displayName);
            }
        });
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(activity, "No app can do this");
        }
    }
}
