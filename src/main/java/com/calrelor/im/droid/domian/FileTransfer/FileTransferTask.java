/*
 * Describes one upload or download: its config, the S3Util or OSS handle that performs it, the
 * file name, a state and a progress callback for the UI. cancel, pause and resume forward to the
 * transfer handles. reStart launches a new transfer through FileTransferUtil from the stored
 * config and then removes this task. setState notifies FileTransferUtil of every state except
 * Progress and removes completed tasks from the list after a delay.
 */
package com.calrelor.im.droid.domian.FileTransfer;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.calrelor.im.droid.domian.S3.S3Util;
import com.calrelor.im.droid.domian.oss.OssConfig;

import java.util.Timer;
import java.util.TimerTask;

public class FileTransferTask {
    private OssConfig config;
    private S3Util util;

    public S3Util getUtil() {
        return util;
    }

    public void setUtil(S3Util util) {
        this.util = util;
    }

    public OssConfig getConfig() {
        return config;
    }

    public void setConfig(OssConfig config) {
        this.config = config;
    }

    //任务是上传还是下载
    public boolean isUpload = false;
    //文件名
    private String fileName;
    //进度上调回调
    public FileTransferTaskProgress progress;
    //OSS返回状态
    public OSSAsyncTask ossAsyncTask;

    /**
     * Stops both possible transfer handles, tells the UI, then marks the task as Cancel. The state
     * is written to the field directly, so unlike setState this does not call
     * FileTransferUtil.updateTaskList.
     */
    public void cancel(){
        if (ossAsyncTask != null){
            ossAsyncTask.cancel();
        }
        if (progress != null){
            progress.onCancel();
        }
        if (util!=null ){
            util.cancel();
        }

        //手动取消
        state = FileTransferState.Cancel;
    }

    /**
     * Forwards only to S3Util. ossAsyncTask is not touched here, and the state field is left
     * unchanged.
     */
    public void resume(){
        if (util!=null )
        {
            util.resume();
        }
    }

    public void pause(){
        if (util!=null )
        {
            util.pause();
        }

    }
    //重新开始
    public void reStart(){
        // Requires config to be set. Only the KMS media-node transfer type launches a new
        // transfer; for any other type the task is simply removed below.
        if (!isUpload){
            if (config.getTransferType() == OssConfig.TransferType.TransferTypeFromKMSMediaNode) {
                FileTransferUtil.downloadFileFromKMS(config.getFileName(), config.getFileId(), config.getType(), config.getKnowledgeBaseId());
            }
        }else{
            if (config.getTransferType() == OssConfig.TransferType.TransferTypeFromKMSMediaNode) {
                FileTransferUtil.uploadKMSMediaFile(config.getFile(),
                        config.getType(), config.getParentId(), config.getSortId(), config.getKnowledgeBaseId());
            }
        }
        // The old entry is dropped in both branches, after any new transfer has been requested.
        FileTransferUtil.removeTaskFromList(this);
    }

    public String getFileName() {
        // A null name is returned as an empty string, so callers such as the file-icon lookup
        // never receive null.
        if (fileName == null) {
            return "";
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    //1下载中,2暂停下载,3取消下载,4下载出错,5下载完成，6等待下载，7未下载
    public enum FileTransferState {
        Progress(1, "下载中"),
        Pause(2, "暂停下载"),
        Cancel(3, "取消下载"),
        Error(4, "下载出错"),
        Completed(5, "下载完成"),
        Wait(6, "等待下载"),
        None(7, "未下载");
        private int code;

        public int getCode() {
            return code;
        }

        public String getDes() {
            return des;
        }

        private String des;

        FileTransferState(int code, String des) {
            this.code = code;
            this.des = des;
        }
    }


    /**
     * A new task starts in Progress and counts as running until setState changes it.
     */
    private FileTransferState state = FileTransferState.Progress;

    public FileTransferState getState() {
        return state;
    }

    public void setState(FileTransferState state) {
        this.state = state;
        // Progress is skipped because it is the running state; every other state change triggers a
        // refresh of the task list.
        if (state != FileTransferState.Progress) {
            FileTransferUtil.updateTaskList();
        }
        if (state == FileTransferState.Completed) {
            // 从任务列表中移除
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        FileTransferUtil.removeTaskFromList(FileTransferTask.this);
                    } finally {
                        // Cancelling in finally ends the Timer's thread even if the removal
                        // throws.
                        timer.cancel();
                    }
                }
            };
            timer.schedule(task, 1000 * 15);

        }
    }

    //上传下载进度
    public interface FileTransferTaskProgress {
        void onSuccess();

        void onError(String err);

        void onPause();

        void onProgress(final long current, final long max);

        void onCancel();
    }

}
