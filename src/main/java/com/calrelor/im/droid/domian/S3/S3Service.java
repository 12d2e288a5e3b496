/*
 * Runs S3 uploads and downloads as a started Android service. S3Transfer packs the operation, the
 * local File, an OssConfig and a notifyRN flag into an Intent. onStartCommand unpacks them, builds
 * a configured S3Util and hands the work to the AWS TransferUtility. Each transfer gets a
 * FileTransferTask whose state the listeners update from TransferUtility callbacks, and background
 * tasks are also registered with FileTransferUtil. UploadListener reports with toasts and, on
 * completion, copies the file into local storage and tells React Native; DownloadListener forwards
 * progress and the final result to React Native through IMDReactBridgeEvent.
 */
package com.calrelor.im.droid.domian.S3;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.util.regex.Pattern;

/**
 * *********************************************
 *
 * @Description: S3 background service
 * *********************************************
 */

public class S3Service extends Service {

    /**
     * Log tag shared by the service and both static listener classes.
     */
    private static final String TAG = S3Service.class.getSimpleName();

    //UPLOAD,DOWNLOAD
    static final String INTENT_TRANSFER_OPERATION = "transferOperation";
    //File
    static final String INTENT_FILE = "file";
    //config params
    static final String INTENT_CONFIG = "config";
    //Notify RN
    static final String INTENT_NOTIFYRN = "notifyRN";

    /**
     * Values of the INTENT_TRANSFER_OPERATION extra; onStartCommand matches them in a string
     * switch, so any other value starts no transfer but still reaches the background-task step
     * below.
     */
    static final String TRANSFER_OPERATION_UPLOAD = "upload";
    static final String TRANSFER_OPERATION_DOWNLOAD = "download";


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may restart a sticky service with a null intent; with nothing to transfer,
        // the service just stays sticky.
        if (intent == null) {
            return Service.START_STICKY;
        }
        // The config extra must be present, since it is dereferenced below without a check, and
        // the operation extra must be non-null for the string switch.
        File file = (File) intent.getSerializableExtra(INTENT_FILE);
        String transferOperation = intent.getStringExtra(INTENT_TRANSFER_OPERATION);
        OssConfig config = (OssConfig) intent.getSerializableExtra(INTENT_CONFIG);
        boolean notifyRN = intent.getBooleanExtra(INTENT_NOTIFYRN,false);
        // A fresh S3Util is made for each command and configured before getTransferUtility,
        // because getConfigParams below supplies the bucket name and full object name.
        S3Util util = new S3Util();
        util.setConfigParams(config);
        TransferUtility transferUtility = util.getTransferUtility(this);
        // The task is created for every command, but it is kept in FileTransferUtil's list only
        // for background tasks; otherwise only the attached listener, if any, refers to it.
        FileTransferTask task = new FileTransferTask();
        task.setFileName(config.getFileName());
        task.setConfig(config);
        switch (transferOperation) {
            case TRANSFER_OPERATION_UPLOAD:
                LogUtil.d(TAG, "Uploading ");
                // The upload listener is attached regardless of notifyRN, so uploads always toast
                // and report completion to React Native.
                TransferObserver transferObserver = transferUtility.upload(util.getConfigParams().getBucketName(),
                        util.getConfigParams().getFullName(),
                        file);
                //Set callback
                transferObserver.setTransferListener(new UploadListener(config, task));
                break;
            case TRANSFER_OPERATION_DOWNLOAD:
                LogUtil.d(TAG, "Downloading ");
                TransferObserver observer = transferUtility.download(util.getConfigParams().getBucketName(),
                        util.getConfigParams().getFullName(),
                        file);

                //Set callback
                if(notifyRN){
                    observer.setTransferListener(new DownloadListener(config,task));
                }
                break;
        }
        // Registered after the transfer has started; the S3Util is stored on the task only in this
        // background case.
        if (config.isBackgroundTask()) {
            task.setUtil(util);
            FileTransferUtil.addTaskToList(task);
        }
        return Service.START_STICKY;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null, so the service can only be started with startService and never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Handle the progress of Upload
     */
    private static class UploadListener implements TransferListener {
        /**
         * Config of this upload, used after completion to name the local copy and fill the React
         * Native event.
         */
        private final OssConfig s3config;
        private FileTransferTask fileTask;
        UploadListener(OssConfig config, FileTransferTask task) {
            s3config = config;
            fileTask = task;
        }

        @Override
        public void onError(int id, Exception ex) {
            LogUtil.e(TAG, "onError: " + id, ex);
            AndroidKit.toast(ex.toString());
            fileTask.setState(FileTransferTask.FileTransferState.Error);
            if (fileTask.progress != null) {
                fileTask.progress.onError(ex.toString());
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

            LogUtil.d(TAG,String.format("onProgressChanged: %d, total: %d, current: %d",id,total,current));
            // Toasts a percentage on every callback; the float division keeps fractions, e.g. 512
            // of 2048 bytes gives 0.25 * 100 = 25 before the int cast.
            AndroidKit.toast(AndroidKit.getString(R.string.file_upload_progress,(int) ((float)current/total * 100.0F))+"%");
            fileTask.setState(FileTransferTask.FileTransferState.Progress);
            if (fileTask.progress != null) {
                fileTask.progress.onProgress(current,total);
            }

        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            LogUtil.d(TAG, "onStateChanged: " + id + ", " + state);
            // State changes update the task and its progress callback only when a callback is set;
            // without one, the task keeps the Progress or Error state set by the other two
            // methods.
            if (fileTask.progress != null) {
                switch (state) {
                    case PAUSED:
                        fileTask.setState(FileTransferTask.FileTransferState.Pause);
                        fileTask.progress.onPause();
                        break;
                    case COMPLETED:
                        fileTask.setState(FileTransferTask.FileTransferState.Completed);
                        fileTask.progress.onSuccess();
                        break;
                    case CANCELED:
                        fileTask.setState(FileTransferTask.FileTransferState.Cancel);
                        fileTask.progress.onCancel();
                        break;
                    case FAILED:
                        fileTask.setState(FileTransferTask.FileTransferState.Error);
                        fileTask.progress.onError(AndroidKit.getString(R.string.unknowns_error));
                        break;
                }
            }
            // Completion does two things in order: the uploaded file is copied into local file
            // storage under a derived name, then a toast and a React Native event follow on the
            // main thread.
            if(state==TransferState.COMPLETED){
                // Local name is the file id followed by the file name with its trailing "." plus
                // the extension removed. Example: id
                // "a1", name "photo.jpg", ext "jpg" gives "a1photo" in file storage.
                final String output = StorageUtil.getWritePath(s3config.getFileId() + s3config.getFileName().replaceAll("\\." + Pattern.quote(s3config.getFileExt()) + "$", ""), StorageType.TYPE_FILE);
                // Called with the upload's fileDir and the derived output path before the delayed
                // notification is posted.
                S3Util.copyFile(s3config.getFileDir(), output);
                // Posted to the main looper with a delay, so the success toast and
                // onEventCloudUploadFinish run on the main thread 1000 ms after COMPLETED arrives.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AndroidKit.toast(AndroidKit.getString(R.string.upload_success));
                        IMDReactBridgeEvent.onEventCloudUploadFinish(s3config.getBucketName(), s3config.getFileExt(), s3config.getFileName(), s3config.getFileDir(), s3config.getFileUrl(), s3config.getObjectKey(), s3config.getRegion(), s3config.getSceneName(), true, true);
                    }
                };
                mainHandler.postDelayed(myRunnable,1000);
            }else if(state==TransferState.FAILED ){
                AndroidKit.toast(AndroidKit.getString(R.string.upload_fail));
            }
            else if(state==TransferState.IN_PROGRESS){
                AndroidKit.toast(AndroidKit.getString(R.string.file_uploading));
            }


        }
    }

    /**
     * Handle the progress of download
     */
    private static class DownloadListener implements TransferListener {
        /**
         * Supplies the extension, name, object key, scene and other fields for the React Native
         * progress and finish events.
         */
        private final OssConfig s3config;
        private FileTransferTask fileTask;
        DownloadListener(OssConfig config, FileTransferTask task) {
            s3config = config;
            fileTask = task;
        }

        @Override
        public void onError(int id, Exception ex) {
            LogUtil.e(TAG, "onError: " + id, ex);
            AndroidKit.toast(ex.toString());
            fileTask.setState(FileTransferTask.FileTransferState.Error);
            if (fileTask.progress != null) {
                fileTask.progress.onError(ex.toString());
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            LogUtil.d(TAG,String.format("onProgressChanged: %d, total: %d, current: %d",id,total,current));
            // The fraction done, as OssService reports it: 512 of 2048 gives 0.25, and a total of
            // 0 gives 0.
            IMDReactBridgeEvent.onEventCloudDownloadProgress(total > 0 ? (double) current / total : 0,total,current,s3config.getFileExt(),s3config.getFileName(),s3config.getObjectKey(),s3config.getSceneName(),false);
            // The task is marked Progress on every callback, even without a progress callback, and
            // React Native gets progress before the task is updated.
            fileTask.setState(FileTransferTask.FileTransferState.Progress);
            if (fileTask.progress != null) {
                fileTask.progress.onProgress(current,total);
            }
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            LogUtil.d(TAG, "onStateChanged: " + id + ", " + state);

            // status tells React Native whether the download succeeded; only COMPLETED sets it, so
            // FAILED and CANCELED report false.
            boolean status = false;

            if(state==TransferState.COMPLETED){
                status=true;
            }

            if (fileTask.progress != null) {
                switch (state) {
                    case PAUSED:
                        fileTask.setState(FileTransferTask.FileTransferState.Pause);
                        fileTask.progress.onPause();
                        break;
                    case COMPLETED:
                        fileTask.setState(FileTransferTask.FileTransferState.Completed);
                        fileTask.progress.onSuccess();
                        break;
                    case CANCELED:
                        fileTask.setState(FileTransferTask.FileTransferState.Cancel);
                        fileTask.progress.onCancel();
                        break;
                    case FAILED:
                        fileTask.setState(FileTransferTask.FileTransferState.Error);
                        fileTask.progress.onError(AndroidKit.getString(R.string.unknowns_error));
                        break;
                }
            }

            // Sent only when the download ends: completed, failed or canceled.
            if (state == TransferState.COMPLETED || state == TransferState.FAILED || state == TransferState.CANCELED) {
                IMDReactBridgeEvent.onEventCloudDownloadFinish(s3config.getBucketName(), s3config.getFileExt(), s3config.getFileName(), s3config.getFileDir(), s3config.getFileUrl(), s3config.getObjectKey(), s3config.getRegion(), s3config.getSceneName(), status);
            }
        }
    }

}
