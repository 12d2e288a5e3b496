/*
 * Uploads a local file to object storage off the main thread, building a new client from the
 * config's temporary credentials on each call. Both runUpload variants start a new Thread that
 * calls initOSS, sets the server callback address and passes the object key and local file path to
 * OssService.asyncPutImage. The first variant hands the caller's listener straight through. The
 * second wraps the upload with a progress dialog, toasts, a local copy of the uploaded file and an
 * optional React Native event, and posts all of that UI work to the main looper.
 */
package com.calrelor.im.droid.domian.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.S3.S3Util;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.util.regex.Pattern;

public class OssTransfer {
    /**
     * 调用oss上传文件，放置在单独的Android worker thread中完成相关操作
     * @param config oss上传相关数据配置
     * @param context 上下文
     * @param listener 上传结果回掉
     */
    public static void runUpload(final OssConfig config, final Context context, final FileTransferUtil.IMDTransferListener listener) {
        // The client is built inside the worker thread, so neither client setup nor the call that
        // starts the upload runs on the caller's thread.
        new Thread(() -> {
            OssService ossService = initOSS(context, config);
            ossService.setCallbackAddress(config.getCallbackUrl());
            ossService.asyncPutImage(config.getObjectKey(), config.getFileDir(), listener);
        }).start();
    }
    /**
     * 调用oss上传文件，放置在单独的Android worker thread中完成相关操作
     * @param config oss上传相关数据配置
     * @param context 上下文
     * @param isRN 是否需要发送通知给RN做后续操作
     */
    public static void runUpload(final OssConfig config,final Context context,final boolean isRN){
        // 延迟10ms显示，防止先dismiss再show
        Runnable showDialogTask = new Runnable()
        {
            @Override
            public void run()
            {
                DialogMaker.showProgressDialog(context, AndroidKit.getString(R.string.upload_text), false);
            }
        };
        // The show is posted before the upload thread starts, and every callback below posts with
        // a delay of 10 ms or more, so the show is queued ahead of any dismiss the callbacks post.
        new Handler(Looper.getMainLooper()).postDelayed(showDialogTask, 10);

        new Thread(() -> {
            OssService ossService = initOSS(context, config);
            ossService.setCallbackAddress(config.getCallbackUrl());
            // Each callback posts its work to the main looper because dialog and toast calls must
            // run on the UI thread, whichever thread delivers the callback.
            ossService.asyncPutImage(config.getObjectKey(), config.getFileDir(), new FileTransferUtil.IMDTransferListener() {
                @Override
                public void onSuccess(File file, final OssConfig uploadConfig) {
                    Runnable dismissTask = new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            // Builds the local name as fileId plus the file name with its trailing
                            // ".ext" removed. For example, fileId "42", fileName "report.pdf" and
                            // ext "pdf" give "42report". Pattern.quote makes the extension match
                            // literally.
                            String fileName =uploadConfig.getFileId() + uploadConfig.getFileName().replaceAll("\\."+Pattern.quote(uploadConfig.getFileExt())+"$", "");
                            String toXcloudPath =StorageUtil.getWritePath(fileName, StorageType.TYPE_FILE);
                            // Copies the uploaded source file to the write path resolved for that
                            // name in file storage.
                            S3Util.copyFile(uploadConfig.getFileDir(),toXcloudPath);
                            AndroidKit.toast(AndroidKit.getString(R.string.upload_success));
                            if(isRN){
                                // The finish event is sent only on success and only when isRN is
                                // set, and its two boolean arguments are always true here.
                                IMDReactBridgeEvent.onEventCloudUploadFinish(uploadConfig.getBucketName(),
                                        uploadConfig.getFileExt(), uploadConfig.getFileName(), uploadConfig.getFileDir(),
                                        uploadConfig.getFileUrl(), uploadConfig.getObjectKey(), uploadConfig.getRegion(),
                                        uploadConfig.getSceneName(), true, true);
                            }
                        }
                    };
                    // The success dismiss waits 1000 ms, while the error and progress tasks wait
                    // 10 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(dismissTask, 1000);
                }

                @Override
                public void onError(final String message) {
                    Runnable dismissTask = new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            AndroidKit.toast(message);
                        }
                    };
                    new Handler(Looper.getMainLooper()).postDelayed(dismissTask, 10);
                }

                @Override
                public void onProgressChanged(final float percent) {
                    Runnable progressTask = new Runnable() {
                        @Override
                        public void run() {
                            // The fraction is scaled and truncated to an int, so 0.375 shows as
                            // 37%.
                            DialogMaker.updateLoadingMessage(AndroidKit.getString(R.string.file_upload_progress,
                                    (int) (percent * 100)) +"%");
                        }
                    };
                    new Handler(Looper.getMainLooper()).postDelayed(progressTask, 10);
                }
            });
        }).start();
    }

    /**
     * OssService初始化
     * @param context 上下文
     * @param ossConfig oss相关配置
     */
    private static OssService initOSS(Context context, OssConfig ossConfig) {
        OSSStsTokenCredentialProvider credentialProvider;
        OSSClient oss;
        // Temporary credentials need the access key id, secret and security token together, and
        // all three come from the config.
        credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getOssAccessKeyId(), ossConfig.getOssAccessKeySecret(), ossConfig.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        oss = new OSSClient(context, ossConfig.getOssEndPoint(), credentialProvider, conf);
        // Runs on every init, so SDK logging is switched on again for each upload.
        OSSLog.enableLog();
        return new OssService(oss, ossConfig);
    }
}
