package com.calrelor.im.droid.domian.FileTransfer.download;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.observers.DisposableObserver;

/**
 * Receives the DownloadInfo snapshots of one download on the main thread and posts each on the
 * default EventBus, where screens and CourseDownloadHelper subscribe to DownloadInfo. It is
 * single use: pass a new one to every DownloadManager.download call. DownloadManager disposes it
 * when the download is paused or cancelled.
 */
public class DownloadObserver extends DisposableObserver<DownloadInfo> {

    private static final String TAG = "DownloadObserver";

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        EventBus.getDefault().post(downloadInfo);
    }

    /**
     * Failures arrive as an Error snapshot through onNext, so this only logs a broken stream.
     */
    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "download stream failed", e);
    }

    @Override
    public void onComplete() {
    }
}
