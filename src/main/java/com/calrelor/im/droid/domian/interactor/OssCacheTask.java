/*
 * Finds or fetches a local cached copy of a remote file for the React Native side and reports the
 * result through a bridge event. executeUseCase builds a cache file name from the object key and
 * the URL's "t=" suffix. It reports an existing readable file straight away and otherwise passes
 * the work to downloadFile, which streams an OkHttp response into that file on OkHttp's callback
 * thread. getSTS and getSteam form a second route: fetch temporary credentials, copy them into the
 * OssConfig, then read the object through the OSS SDK into the same file. Results go to
 * notifyOssCache2RN, never to the use-case callback.
 */
package com.calrelor.im.droid.domian.interactor;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.STS;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Typed as a use case taking an OssConfig request, but its outcome is delivered only as a React
 * Native bridge event.
 */
public class OssCacheTask extends UseCase<UseCaseRequest<OssConfig>, UseCaseResponse<STS>> {

    public OssCacheTask() {

    }

    /**
     * Forwards every descriptor field of the config, plus the local path and the success flag, to
     * the bridge. Failure calls in this class pass the intended cache path as well, so the path
     * alone does not show whether the file exists.
     */
    private void notifyOssCache2RN(OssConfig config, String Path, boolean isSuccess) {
        IMDReactBridgeEvent.onEventCloudDownloadFinish(config.getBucketName(),
                config.getFileExt(), config.getFileName(), Path, config.getFileUrl(),
                config.getObjectKey(), config.getRegion(), config.getSceneName(), isSuccess);
    }

    @Override
    public void executeUseCase(UseCaseRequest<OssConfig> config) {
        OssConfig data = config.getData();
        String cacheDirName = data.getObjectKey();
        cacheDirName = cacheDirName.replaceAll("/", ""); //去除斜杠
        if (data.getUrlPath().lastIndexOf("t=") > -1) {
            cacheDirName += data.getUrlPath().substring(data.getUrlPath().lastIndexOf("t=") + 2);
        }
        // The file lives directly in the directory from AndroidKit.getCacheDir(), so two configs
        // whose names collapse to the same string share one file.
        File file = new File(AndroidKit.getCacheDir(), cacheDirName);

        //如果文件存在
        if (file.exists() && file.isFile() && file.canRead()) {
            notifyOssCache2RN(data, file.getAbsolutePath(), true); //完成之后通知RN端
        } else {
            //直接文件下载文件
            downloadFile(file, data.getUrlPath(), data);
        }
    }

    /**
     * Posts a form request to the request URL with its params. A successful STS reply has its four
     * credential fields copied into data before getSteam runs, because getSteam builds its OSS
     * client from those fields.
     */
    private void getSTS(UseCaseRequest<OssConfig> config, OssConfig data, File file) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(config.getUrl(), getUUID(), config.getParams());

        ApiModel.getInstance().newCall(apiPackage.formBodyBuilder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyOssCache2RN(data, file.getAbsolutePath(), false); //完成之后通知RN端
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    STS sts = JSON.parseObject(response.body().string(), STS.class);
                    if (sts != null && sts.isSuccessful()) {
                        // The credentials are copied and the download started only when a use-case
                        // callback is attached. Otherwise nothing further happens and no bridge
                        // event is sent.
                        if (getUseCaseCallback() != null) {
                            data.setOssAccessKeyId(sts.getAccessKeyId());
                            data.setOssAccessKeySecret(sts.getAccessKeySecret());
                            data.setExpiration(sts.getExpiration());
                            data.setSecurityToken(sts.getSecurityToken());
                            getSteam(data, file);
                        }
                    } else {
                        notifyOssCache2RN(data, file.getAbsolutePath(), false); //完成之后通知RN端
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyOssCache2RN(data, file.getAbsolutePath(), false); //完成之后通知RN端
                }
            }
        });
    }

    /**
     * Requires data to already hold OSS credentials, as set in getSTS. The bucket comes from the
     * OssService built from data, and the object from data's objectKey.
     */
    private void getSteam(OssConfig data, File file) {
        OssService ossService = OssService.initOSS(AndroidKit.getContext(), data);
        GetObjectRequest get = new GetObjectRequest(ossService.mBucket, data.getObjectKey());
        //授权头部认证设置
        get.setIsAuthorizationRequired(!TextUtils.isEmpty(data.getNeedAuth())); //头部认证设置
        // Asks the OSS SDK to verify a CRC64 checksum of the downloaded content.
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener((request, currentSize, totalSize) -> {

        });

        ossService.mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {


            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // createNewFile only creates the file if it is absent, and the non-appending
                    // FileOutputStream truncates it. Each download therefore rewrites the whole
                    // file.
                    file.deleteOnExit();
                    file.createNewFile();
                    inputStream = result.getObjectContent();
                    fileOutputStream = new FileOutputStream(file);
                    // Copies the object in 1 MiB chunks until read returns -1.
                    byte[] buffer = new byte[1024 * 1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                    }

                    notifyOssCache2RN(data, file.getAbsolutePath(), true); //完成之后通知RN端
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyOssCache2RN(data, file.getAbsolutePath(), false); //完成之后通知RN端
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
                notifyOssCache2RN(data, file.getAbsolutePath(), false); //完成之后通知RN端
            }
        });
    }

    /**
     * The prefix check ignores case and also accepts "https". Any other scheme fails at once,
     * without a network call.
     */
    public void downloadFile(File file, String url, OssConfig config) {

        if (!url.toLowerCase().startsWith("http")) {
            notifyOssCache2RN(config, file.getAbsolutePath(), false); //完成之后通知RN端
            return;
        }

        // The start time is captured here so the success log can report the elapsed milliseconds.
        long time = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + time);
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue returns immediately. Both callbacks, and therefore the bridge notification, run
        // later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                notifyOssCache2RN(config, file.getAbsolutePath(), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                String savePath = file.getAbsolutePath();
                try {
                    // A non-2xx status is turned into an exception so it takes the same cleanup
                    // path as a read failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    is = response.body().byteStream();
                    response.body().contentLength();
                    File down = new File(savePath);
                    fos = new FileOutputStream(down);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - time));

                    notifyOssCache2RN(config, down.getAbsolutePath(), true); //完成之后通知RN端
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any partly written file, so the next executeUseCase call downloads
                    // again instead of treating a truncated file as a cache hit.
                    file.delete();
                    Log.i("DOWNLOAD", "download failed");
                    notifyOssCache2RN(config, file.getAbsolutePath(), false);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        });
    }
}
