/*
 * Entry points for S3 transfers, each driven by an OssConfig: two downloadFile variants, a
 * foreground uploadFile, and two background variants that pass the work to S3Service by Intent.
 * The downloadFile without a Context streams the object itself on a new thread through the S3
 * client. It resumes by byte range into the file named by the config's file id and posts each
 * callback to the main looper. The other foreground calls use TransferUtility and wrap the
 * caller's listener with transferListener, which forwards each event and mirrors it into a
 * FileTransferTask. Background-flagged tasks are also added to FileTransferUtil's list.
 */
package com.calrelor.im.droid.domian.S3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class S3Transfer {

    static TransferUtility transferUtility;


    /**
     * Streams the object with the low-level S3 client instead of TransferUtility; listener is
     * called without a null check, so it must be non-null, and every callback it receives carries
     * id 0.
     */
    public static void downloadFile(OssConfig config, TransferListener listener){

        // The target is the write path named by the file id alone, the same path the other
        // downloadFile and downLoadFileBackground use.
        File file = new File(StorageUtil.getWritePath(config.getFileId(), StorageType.TYPE_FILE));

        S3Util util = new S3Util();
        util.setConfigParams(config);
        FileTransferTask task = new FileTransferTask();
        // Expected size taken from the config; it is passed as the total in every progress report.
        final long totalSize  = config.getFileSize();

        // Network and disk work run on a new thread, and every callback is posted back to the main
        // looper with a 10 ms delay.
        new Thread(() -> {
            GetObjectRequest request = new GetObjectRequest(config.getBucketName(),config.getFullName());
            request.setGeneralProgressListener(new ProgressListener(){


                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    // Each SDK progress event becomes one posted runnable: CANCELED and FAILED
                    // events become onError, and any other code becomes a progress report.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            int code = progressEvent.getEventCode();
                            switch (code){
                                case ProgressEvent.CANCELED_EVENT_CODE:
                                    listener.onError(0 ,new Exception("S3 dowload ProgressEvent.CANCELED_EVENT_CODE"));
                                    break;
                                case ProgressEvent.FAILED_EVENT_CODE:
                                    listener.onError(0 ,new Exception("S3 dowload ProgressEvent.FAILED_EVENT_CODE"));
                                    break;
                                default:
                                    // Current bytes come from the file's length when the runnable
                                    // runs, not from the event, so they include an earlier partial
                                    // download: 300 bytes already on disk plus 200 new gives 500
                                    // of totalSize.
                                    listener.onProgressChanged(0,file.length(),totalSize);
                                    break;
                            }
                        }
                    };
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(runnable,10);
                }
            });
            // Resume from the bytes already on disk
            if(file.length()>1)
                request.setRange(file.length(),(long)-1);
            S3Object object = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            boolean failed = false;
            try {
                object = util.getS3Client().getObject(request);
                inputStream = object.getObjectContent();
                // Same threshold as the range request: with more than 1 byte on disk the stream
                // appends after the existing bytes, e.g. from byte 300; a file of 0 or 1 bytes is
                // created and written from byte 0.
                if(file.length()>1){
                    outputStream = new FileOutputStream(file,true);
                }else {
                    // deleteOnExit only marks the file for removal when the JVM exits;
                    // createNewFile then makes sure it exists before the stream opens it.
                    file.deleteOnExit();
                    file.createNewFile();
                    outputStream = new FileOutputStream(file);
                }
                // Copies in 1 MiB chunks until read returns -1 at the end of the object content.
                byte[] buffer = new byte[1024*1024];
                int byteCount = 0;
                while((byteCount = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer,0,byteCount);
                }

            }catch (Exception e){
                // failed stops finally from posting COMPLETED, so after an exception the listener
                // gets onError but no completion.
                failed = true;
                e.printStackTrace();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(0,e);
                    }
                };
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(runnable,10);
            }finally {
                // Streams are closed whether or not the copy succeeded; COMPLETED is posted only
                // when the copy did not fail and both streams closed without error.
                try {
                    if(outputStream!=null)
                        outputStream.close();
                    if(inputStream!=null)
                        inputStream.close();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onStateChanged(0,TransferState.COMPLETED);
                        }
                    };
                    Handler handler = new Handler(Looper.getMainLooper());
                    if(!failed)
                        handler.postDelayed(runnable,10);
                } catch (IOException e){
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(0,e);
                        }
                    };
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(runnable,10);
                }



            }
        }).start();
    }

    /**
     * TransferUtility-based download to the same file-id path; the caller's listener is wrapped so
     * the FileTransferTask follows every event.
     */
    public static void downloadFile(OssConfig config, Context context, TransferListener listener){

        File file = new File(StorageUtil.getWritePath(config.getFileId(), StorageType.TYPE_FILE));

        S3Util util = new S3Util();
        util.setConfigParams(config);
        FileTransferTask task = new FileTransferTask();

        TransferObserver observer = util.getTransferUtility(context)
                .download(config.getBucketName(),
                        config.getFullName(),
                        file,
                        transferListener(listener,task));

        // Name and config are set after the download has started; a background task is added with
        // its S3Util to FileTransferUtil's list.
        task.setFileName(config.getFileName());
        task.setConfig(config);
        if(config.isBackgroundTask()){
            task.setUtil(util);
            FileTransferUtil.addTaskToList(task);
        }
    }

    /**
     * Uploads the file at config.getFileDir() under config.getFullName(); if the file is missing,
     * it only logs two warnings and returns, without calling the listener.
     */
    public static void uploadFile(OssConfig config, Context context, TransferListener listener){

        File file = new File(config.getFileDir());
        if(!file.exists()){
            LogUtil.w("AsyncPutImage", "FileNotExist");
            LogUtil.w("LocalFile", config.getFileDir());
            return;
        }

        S3Util util = new S3Util();
        util.setConfigParams(config);

        FileTransferTask task = new FileTransferTask();

        // Marks the task as an upload; the download paths leave this flag unset.
        task.isUpload=true;

        // The wrapped listener is attached after upload returns, through setTransferListener,
        // whereas download receives it as an argument.
        TransferObserver transferObserver = util.getTransferUtility(context)
                .upload(config.getBucketName(),
                        config.getFullName(),
                        file);
        //Set callback
        transferObserver.setTransferListener(transferListener(listener,task));
        task.setFileName(config.getFileName());
        task.setConfig(config);
        if(config.isBackgroundTask()){
            task.setUtil(util);
            FileTransferUtil.addTaskToList(task);
        }
    }
    /**
     * Each event goes first to the caller's listener, skipped when it is null, then updates the
     * task's state and calls task.progress if set. Unlike the listeners in S3Service, the task
     * state changes even when task.progress is null.
     */
    private static TransferListener transferListener(TransferListener listener, FileTransferTask task){
        TransferListener transferListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if(listener!=null)
                    listener.onStateChanged(id,state);
                switch (state){
                    case PAUSED:
                        task.setState(FileTransferTask.FileTransferState.Pause);
                        if (task.progress != null) {
                            task.progress.onPause();
                        }
                        break;
                    case COMPLETED:
                        task.setState(FileTransferTask.FileTransferState.Completed);
                        if (task.progress != null) {
                            task.progress.onSuccess();
                        }
                        break;
                    case CANCELED:
                        task.setState(FileTransferTask.FileTransferState.Cancel);
                        if (task.progress != null){
                            task.progress.onCancel();
                        }
                        break;
                    case FAILED:
                        task.setState(FileTransferTask.FileTransferState.Error);
                        if (task.progress != null) {
                            task.progress.onError(AndroidKit.getString(R.string.unknowns_error));
                        }
                        break;
                    // IN_PROGRESS only sets the state, and other states such as WAITING leave the
                    // task unchanged.
                    case IN_PROGRESS:
                        task.setState(FileTransferTask.FileTransferState.Progress);
                        break;
                        default:
                            break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if(listener!=null)
                    listener.onProgressChanged(id,bytesCurrent,bytesTotal);
                task.setState(FileTransferTask.FileTransferState.Progress);
                if (task.progress != null) {
                    task.progress.onProgress(bytesCurrent,bytesTotal);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                if(listener!=null)
                    listener.onError(id,ex);
                task.setState(FileTransferTask.FileTransferState.Error);
                if (task.progress != null) {
                    task.progress.onError(ex.toString());
                }
            }
        };
        return transferListener;
    }
    /**
     * Passes an upload to S3Service, with the File and OssConfig sent as Serializable extras; a
     * missing source file is logged and nothing is sent.
     */
    public static void uploadFileBackground(OssConfig config,boolean notifyRN){
        /**
         * upload file
         */
        File file = new File(config.getFileDir());
        if(!file.exists()){
            LogUtil.w("AsyncPutImage", "FileNotExist");
            LogUtil.w("LocalFile", config.getFileDir());
            return;
        }
        Context context = App.getAppContext();
        Intent intent = new Intent(context, S3Service.class);
        intent.putExtra(S3Service.INTENT_TRANSFER_OPERATION, S3Service.TRANSFER_OPERATION_UPLOAD);
        intent.putExtra(S3Service.INTENT_FILE, file);
        intent.putExtra(S3Service.INTENT_CONFIG,config);
        intent.putExtra(S3Service.INTENT_NOTIFYRN,notifyRN);
        context.startService(intent);
    }

    /**
     * Background download to the file-id path; the file is the destination, so its existence is
     * not checked.
     */
    public static void downLoadFileBackground(OssConfig config,boolean notifyRN){
        File file = new File(StorageUtil.getWritePath(config.getFileId(), StorageType.TYPE_FILE));
        // fileDir is set to the download target before the config is put in the intent, so the
        // service's DownloadListener reports this path in the finish event.
        config.setFileDir(file.getAbsolutePath());

        Context context = App.getAppContext();
        Intent i = new Intent(context, S3Service.class);
        i.putExtra(S3Service.INTENT_TRANSFER_OPERATION, S3Service.TRANSFER_OPERATION_DOWNLOAD);
        i.putExtra(S3Service.INTENT_FILE, file);
        i.putExtra(S3Service.INTENT_CONFIG,config);
        i.putExtra(S3Service.INTENT_NOTIFYRN,notifyRN);
        context.startService(i);
    }
}
