package com.calrelor.im.droid.domian.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One OSS client bound to the bucket of an OssConfig. Uploads go through asyncPutImage; downloads
 * use mOss and mBucket directly (OssDownloadTask, OssCacheTask).
 */
public class OssService {

    /**
     * The client, for requests this class does not wrap (asyncGetObject).
     */
    public final OSS mOss;

    /**
     * Bucket of the config the service was made for.
     */
    public final String mBucket;

    private final OssConfig mConfig;

    /**
     * URL OSS calls back after an upload; none when empty.
     */
    private String mCallbackAddress;

    public OssService(OSS oss, OssConfig config) {
        this.mOss = oss;
        this.mConfig = config;
        this.mBucket = config.getBucketName();
    }

    /**
     * A service whose client signs with the STS key, secret and token currently in the config and
     * talks to its endpoint. Build a new one after the config gets new credentials.
     */
    public static OssService initOSS(Context context, OssConfig config) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                config.getOssAccessKeyId(), config.getOssAccessKeySecret(), config.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        OSS oss = new OSSClient(context, config.getOssEndPoint(), credentialProvider, conf);
        OSSLog.enableLog();
        return new OssService(oss, config);
    }

    /**
     * Sets the URL OSS calls back once an upload is stored, with the config's callback body.
     * Null or empty turns the callback off.
     */
    public void setCallbackAddress(String callbackAddress) {
        this.mCallbackAddress = callbackAddress;
    }

    /**
     * Uploads the local file to object in the bucket. The listener gets progress as a 0 to 1
     * fraction, then onSuccess with a null file and the service's config, or onError; all on
     * OSS SDK threads, so callers switch threads themselves. A missing file is reported to
     * onError at once. For a background config the upload also joins FileTransferUtil's task
     * list, where it can be cancelled.
     */
    public void asyncPutImage(String object, String localFile, FileTransferUtil.IMDTransferListener listener) {
        if (TextUtils.isEmpty(object)) {
            listener.onError("ObjectKey is empty");
            return;
        }
        if (TextUtils.isEmpty(localFile) || !new File(localFile).isFile()) {
            OSSLog.logWarn("AsyncPutImage FileNotExist: " + localFile);
            listener.onError("File not exists: " + localFile);
            return;
        }

        FileTransferTask fileTask = new FileTransferTask();
        fileTask.isUpload = true;
        fileTask.setFileName(mConfig.getFileName());
        fileTask.setConfig(mConfig);

        PutObjectRequest put = new PutObjectRequest(mBucket, object, localFile);
        if (!TextUtils.isEmpty(mCallbackAddress)) {
            Map<String, String> callbackParam = new HashMap<>();
            callbackParam.put("callbackUrl", mCallbackAddress);
            callbackParam.put("callbackBodyType", "application/json");
            callbackParam.put("callbackBody", mConfig.getCallbackBody());
            put.setCallbackParam(callbackParam);
            // Fills ${x:var1} of the callback body.
            if (!TextUtils.isEmpty(mConfig.getCallbackVar())) {
                Map<String, String> callbackVars = new HashMap<>();
                callbackVars.put("x:var1", mConfig.getCallbackVar());
                put.setCallbackVars(callbackVars);
            }
        }
        put.setProgressCallback((request, currentSize, totalSize) -> {
            // A totalSize of 0 would give NaN, so an empty file reports 0 until it completes.
            listener.onProgressChanged(totalSize > 0 ? (float) currentSize / (float) totalSize : 0f);
            fileTask.setState(FileTransferTask.FileTransferState.Progress);
            if (fileTask.progress != null) {
                fileTask.progress.onProgress(currentSize, totalSize);
            }
        });

        OSSAsyncTask<PutObjectResult> task = mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                listener.onSuccess(null, mConfig);
                fileTask.setState(FileTransferTask.FileTransferState.Completed);
                if (fileTask.progress != null) {
                    fileTask.progress.onSuccess();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Only one of the two exceptions is set.
                String message = clientException != null ? clientException.getMessage()
                        : (serviceException != null ? serviceException.getMessage() : "upload failed");
                if (serviceException != null) {
                    OSSLog.logError("PutObject ErrorCode " + serviceException.getErrorCode()
                            + " RequestId " + serviceException.getRequestId());
                }
                listener.onError(message);
                fileTask.setState(FileTransferTask.FileTransferState.Error);
                if (fileTask.progress != null) {
                    fileTask.progress.onError(message);
                }
            }
        });
        if (mConfig.isBackgroundTask()) {
            fileTask.ossAsyncTask = task;
            FileTransferUtil.addTaskToList(fileTask);
        }
    }

    /**
     * Implemented by a screen that can upload what React Native asks for: IMDReactBridgeModule's
     * fileUpload hands it the OssConfig built from the request.
     */
    public interface Config {
        void get(OssConfig config);
    }
}
