/*
 * Downloads one OSS object into a given file and resumes from the bytes already on disk when the
 * server honours a range. Outcomes go to the use-case callback, to the optional progress sink of a
 * FileTransferTask, and, when notifyRn is set, to a React Native bridge event. executeUseCase
 * builds the FileTransferTask, wires progress forwarding, and starts asyncGetObject. For
 * background configs it then stores the returned OSSAsyncTask on the FileTransferTask and adds
 * that task to FileTransferUtil's list.
 */
package com.calrelor.im.droid.domian.interactor;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.oss.OssService;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class OssDownloadTask extends UseCase<UseCaseRequest, UseCaseResponse<Boolean>> {

    private OssConfig config;
    private File file;
    /**
     * When false, only the use-case callback and the FileTransferTask are told about the outcome.
     */
    private boolean notifyRn;
    /**
     * Stays null with the three-argument constructor. In that case no progress listener is set,
     * and the FileTransferTask never enters the Progress state.
     */
    private OSSProgressCallback<GetObjectRequest> progressListener;

    public OssDownloadTask(File file, OssConfig config, boolean notifyRn) {
        this.file = file;
        this.config = config;
        this.notifyRn = notifyRn;
    }

    public OssDownloadTask(File file, OssConfig config, boolean notifyRn, OSSProgressCallback<GetObjectRequest> progressListener) {
        this.file = file;
        this.config = config;
        this.notifyRn = notifyRn;
        this.progressListener = progressListener;
    }

    @Override
    public void executeUseCase(UseCaseRequest ext) {

        FileTransferTask fileTask = new FileTransferTask();
        fileTask.setFileName(config.getFileName());
        fileTask.setConfig(config);

        OssService ossService = OssService.initOSS(AndroidKit.getContext(), config);
        GetObjectRequest get = new GetObjectRequest(ossService.mBucket, config.getObjectKey());
        //授权头部认证设置
        get.setIsAuthorizationRequired(!TextUtils.isEmpty(config.getNeedAuth())); //头部认证设置
        if (progressListener != null) {
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    progressListener.onProgress(request, currentSize, totalSize);

                    fileTask.setState(FileTransferTask.FileTransferState.Progress);
                    // Nothing in this class assigns fileTask.progress, so each use is
                    // null-checked.
                    if(fileTask.progress != null) {
                        fileTask.progress.onProgress(currentSize, totalSize);
                    }
                }
            });
        }

        // resume a partial download from the bytes already on disk
        if (file.length() > 1) {
            // Asks for bytes from the current file length to the end. For example, 4096 bytes on
            // disk requests offset 4096 onward. A file of 0 or 1 byte is fetched in full.
            get.setRange(new Range(file.length(), -1));
        }

        OSSAsyncTask<GetObjectResult> task = ossService.mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {


            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // Appends only if the file had more than one byte and the server answered 206
                    // Partial Content. Any other status means the whole object was sent, so the
                    // file is truncated and rewritten.
                    if (file.length() > 1 && result.getStatusCode() == HttpURLConnection.HTTP_PARTIAL) {
                        fileOutputStream = new FileOutputStream(file, true);
                    } else {
                        file.deleteOnExit();
                        file.createNewFile();
                        fileOutputStream = new FileOutputStream(file);
                    }
                    inputStream = result.getObjectContent();
                    byte[] buffer = new byte[1024 * 1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    // The use-case callback runs before the FileTransferTask is marked Completed
                    // and before the bridge event.
                    getUseCaseCallback().onSuccess(new UseCaseResponse<>(true));
                    fileTask.setState(FileTransferTask.FileTransferState.Completed);
                    if(fileTask.progress != null) {
                        fileTask.progress.onSuccess();
                    }
                    if (notifyRn) {
                        IMDReactBridgeEvent.onEventCloudDownloadFinish(config.getBucketName(),
                                config.getFileExt(), config.getFileName(), file.getAbsolutePath(), config.getFileUrl(),
                                config.getObjectKey(), config.getRegion(), config.getSceneName(), true); //完成之后通知RN端
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    getUseCaseCallback().onError(e.getMessage());
                    fileTask.setState(FileTransferTask.FileTransferState.Error);
                    if(fileTask.progress != null) {
                        fileTask.progress.onError(e.getMessage());
                    }
                    if (notifyRn) {
                        // Failure events here send an empty path, not the file path.
                        IMDReactBridgeEvent.onEventCloudDownloadFinish(config.getBucketName(),
                                config.getFileExt(), config.getFileName(), "", config.getFileUrl(),
                                config.getObjectKey(), config.getRegion(), config.getSceneName(), false); //失败之后通知RN端
                    }
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // only one of the two exceptions is set
                String message = clientExcepion != null ? clientExcepion.getMessage()
                        : (serviceException != null ? serviceException.getMessage() : null);
                getUseCaseCallback().onError(message);
                fileTask.setState(FileTransferTask.FileTransferState.Error);
                if(fileTask.progress != null) {
                    fileTask.progress.onError(message);
                }
                if (notifyRn) {
                    IMDReactBridgeEvent.onEventCloudDownloadFinish(config.getBucketName(),
                            config.getFileExt(), config.getFileName(), "", config.getFileUrl(),
                            config.getObjectKey(), config.getRegion(), config.getSceneName(), false); //失败之后通知RN端
                }
            }
        });
        // Only background tasks are registered. The stored handle ties the running OSS request to
        // its FileTransferTask entry.
        if (config.isBackgroundTask()) {
            fileTask.ossAsyncTask = task;
            FileTransferUtil.addTaskToList(fileTask);
        }
    }
}
