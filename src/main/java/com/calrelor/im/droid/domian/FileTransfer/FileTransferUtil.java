/*
 * Coordinates file uploads and downloads against two storage back ends, choosing per OssConfig
 * between OssTransfer/OssDownloadTask when its storage type is exactly "oss" and S3Transfer
 * otherwise. Uploads first ask the server for an OssConfig through getUploadParams, fill it in
 * locally, then hand it to upload, which reports back through IMDTransferListener. Downloads fetch
 * a config by file id, and p_download either obtains STS credentials before ossDownload or starts
 * an S3 download; every such download lands at StorageUtil.getWritePath(fileId, TYPE_FILE).
 * Knowledge-base media uploads chain on further work: a delayed thumbnail lookup or a thumbnail
 * upload, then KMSchangeStructure pushes the new node over SocketTool. A static task list with its
 * own listeners tracks FileTransferTask objects independently of these transfers.
 */
package com.calrelor.im.droid.domian.FileTransfer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.STS;
import com.calrelor.im.droid.domian.S3.S3Transfer;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CommonTask;
import com.calrelor.im.droid.domian.interactor.FileTransferConfigTask;
import com.calrelor.im.droid.domian.interactor.OssConfigTask;
import com.calrelor.im.droid.domian.interactor.OssDownloadTask;
import com.calrelor.im.droid.domian.interactor.STSTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.interactor.getThumbnailPathTask;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.oss.OssTransfer;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.helper.MediaHelper;
import com.calrelor.im.droid.presentation.helper.SystemFoundationHelper;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nim.demo.kms.IMDMediaNodeInfo;
import com.netease.nim.demo.kms.MediaNodeType;
import com.netease.nim.demo.kms.SocketTool;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileTransferUtil {

    /**
     * Obtained once from the application context when the class is first loaded, so
     * App.getInstance() must already return a live instance by the time any member of this class
     * is touched.
     */
    static LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance().getApplicationContext());

    /**
     * Process-wide list shared by every caller; addTaskToList and removeTaskFromList are the
     * mutators that also notify the TaskListListener set.
     */
    private static ArrayList<FileTransferTask> taskList = new ArrayList<>();

    /**
     * Returns the live list itself, so adding or removing through the returned reference changes
     * the shared state without notifying any TaskListListener.
     */
    public static ArrayList<FileTransferTask> getTaskList() {
        return taskList;
    }

    /**
     * ArrayList.add does not check for duplicates, so adding the same task twice leaves two
     * entries and notifies listeners twice.
     */
    public static void addTaskToList( FileTransferTask task)
    {
        taskList.add(task);
        Intent intent = new Intent();
        updateTaskList();
    }

    /**
     * The task is cancelled before it leaves the list; remove drops only the first equal entry,
     * and even when the task was not in the list it is still cancelled and listeners are still
     * notified.
     */
    public static void removeTaskFromList(FileTransferTask task)
    {
        task.cancel();
        taskList.remove(task);
        updateTaskList();
    }

    /**
     * Calls every registered listener synchronously on the caller's thread in registration order;
     * a listener must not register or unregister listeners from inside its callback, because the
     * for-each iterator over the ArrayList would then throw ConcurrentModificationException.
     */
    public static void updateTaskList()
    {
        for (TaskListListener listener : taskListListeners)
        {
            listener.taskListCountChanged();
        }
    }

    /**
     * Listeners told about task-list changes; kept separate from the per-transfer
     * IMDTransferListener callbacks.
     */
    private static ArrayList<TaskListListener> taskListListeners = new ArrayList<>();

    /**
     * No duplicate check, so a listener registered twice is called twice per change.
     */
    public static void addTaskListListener(TaskListListener listener)
    {
        taskListListeners.add(listener);
    }

    /**
     * Removes a single occurrence of the listener; a listener registered twice stays registered
     * once.
     */
    public static void removeTaskListListener(TaskListListener listener)
    {
        taskListListeners.remove(listener);
    }

    public static Integer getTaskListCount()
    {
        return taskList.size();
    }

    /**
     * Only indexes at or beyond the end are turned into null: with three tasks, index 3 gives
     * null, while a negative index reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public static FileTransferTask getFromTaskList(int index)
    {
        if (index < taskList.size())
        {
            return taskList.get(index);
        }
        return null;
    }

    /**
     * Upload with no listener: the config is marked as an upload with "1", then dispatched by
     * storage type. The comparison is case-sensitive, so "OSS" goes to S3, and a null storage type
     * throws NullPointerException.
     */
    public static void rnupload(OssConfig ossConfig, Context context) {
        ossConfig.setUpload("1");
        if( ossConfig.getStorageType().equals("oss"))
        {
            OssTransfer.runUpload(ossConfig, context, true);
        }
        else
        {
            S3Transfer.uploadFileBackground(ossConfig, true);
        }
    }

    /**
     * Download with no result reporting: on the "oss" path both callbacks are empty, so success
     * and failure are silently dropped.
     */
    public static void rndownload(OssConfig ossConfig, Context context)
    {
        if(ossConfig.getStorageType().equals("oss"))
        {
            // The target path comes only from the file id, the same location used by p_download,
            // ossDownload and getCache.
            File targetFile = new File(StorageUtil.getWritePath(ossConfig.getFileId(), StorageType.TYPE_FILE));
            UseCaseHandler.getInstance().execute(
                    new OssDownloadTask(targetFile, ossConfig,true ),
                    null,
                    new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                        @Override
                        public void onSuccess(UseCaseResponse<Boolean> response) {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    }
            );
        }
        else
        {
            S3Transfer.downLoadFileBackground(ossConfig, true);
        }
    }

    /**
     * Log tag used by downloadToPath.
     */
    private static final String TAG = "FileTransferUtil";
    /**
     * Sends a structure-change request carrying only knowledgeBaseId and parentId; the remaining
     * arguments are used locally, and a media node is built and pushed only once the server
     * accepts that request. On failure the message is toasted and no node is added.
     */
    private static void KMSchangeStructure(String type, String knowledgeBaseId, String parentId,String fileId,String fileName, String knowledgeBaseFileId, Integer sortId, String fileExt,String thumbnailPath )
    {
        UseCaseHandler.getInstance().execute(
                new CommonTask(),
                UseCaseRequestFactory.buildKMSChangeStructureRequest(knowledgeBaseId,parentId),
                new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<JSONObject> response) {
                        // Builds a single node from the uploaded file's data and broadcasts it
                        // through SocketTool.addNodes as a one-element list.
                        IMDMediaNodeInfo mediaNodeInfo = new IMDMediaNodeInfo();
                        mediaNodeInfo.setType(type);
                        mediaNodeInfo.setParentId(parentId);
                        mediaNodeInfo.setFileId(fileId);
                        mediaNodeInfo.setFileName(fileName);
                        // Title mirrors the file name.
                        mediaNodeInfo.setTitle(fileName);
                        mediaNodeInfo.setKnowledgeBaseFileId(knowledgeBaseFileId);
                        mediaNodeInfo.setSortId(sortId);
                        mediaNodeInfo.setExtension(fileExt);
                        mediaNodeInfo.setThumbnailPath(thumbnailPath);
                        ArrayList<IMDMediaNodeInfo> infos = new ArrayList<>();
                        infos.add(mediaNodeInfo);
                        SocketTool.addNodes(infos);
                    }

                    @Override
                    public void onError(String message) {
                        AndroidKit.toast(message);
                    }
                }
        );
    }

    /**
     * Uploads a media file into a knowledge base, then creates its node. The server supplies the
     * upload config; images then wait five seconds before their thumbnail path is looked up,
     * videos get a locally generated thumbnail uploaded first, and both end in KMSchangeStructure.
     * Every failure along the chain is only toasted, and other media types stop after the upload.
     */
    public static void uploadKMSMediaFile(File choosefile, MediaNodeType type, String parentId, Integer sortId, String knowledgeBaseId) {
        HashMap map = new HashMap<>();
        map.put("knowledgeBaseId", knowledgeBaseId);
        String fileName = choosefile.getName();
        // Takes the text after the last dot: "clip.tar.gz" gives "gz", ".bashrc" gives "bashrc"
        // and "notes" gives "". Because String.split drops trailing empty strings, "name." yields
        // the array ["name"] and so the extension "name".
        String fileExt = fileName.contains(".") ? fileName.split("\\.")[fileName.split("\\.").length - 1] : "";
        // Audio duration is computed and sent for every file, whatever its media type.
        map.put("duration", IMDHelper.getAudioDuration(choosefile.getPath()));
        // Folder type 12 and the map are forwarded unchanged to the upload-parameters request; the
        // OssConfig that comes back is completed below before upload runs.
        getUploadParams(fileName, 12, map, new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
            @Override
            public void onSuccess(UseCaseResponse<OssConfig> response) {
                OssConfig ossConfig = response.getData();
                ossConfig.setFileName(fileName);
                ossConfig.setFileDir(choosefile.getAbsolutePath());
                ossConfig.setSceneName("file");
                ossConfig.setFileExt(fileExt);
                ossConfig.setBackgroundTask(true);
                ossConfig.setType(type);
                ossConfig.setFile(choosefile);
                ossConfig.setParentId(parentId);
                ossConfig.setSortId(sortId);
                ossConfig.setKnowledgeBaseId(knowledgeBaseId);
                // Tags the config as a knowledge-base media transfer, alongside the background
                // flag set above.
                ossConfig.setTransferType(OssConfig.TransferType.TransferTypeFromKMSMediaNode);
                upload(ossConfig, App.getAppContext(), new IMDTransferListener() {
                    @Override
                    public void onSuccess(File output, OssConfig config) {
                        // Only Image and Video have follow-up work; any other type ends after the
                        // upload succeeds.
                        if( type == MediaNodeType.Image)
                        {
                            // One-shot Timer that runs the thumbnail lookup five seconds after the
                            // upload succeeds, on the timer's own thread.
                            final Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    // Cancelling inside run lets the timer thread end; a Timer
                                    // built with new Timer() runs a non-daemon thread that would
                                    // otherwise stay alive.
                                    timer.cancel();
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(config.getFileId());
                                    UseCaseHandler.getInstance().execute(
                                            new getThumbnailPathTask(),
                                            UseCaseRequestFactory.buildThumbnailPathRequest(list),
                                            new UseCase.UseCaseCallback<UseCaseResponse<JSONArray>>() {
                                                @Override
                                                public void onSuccess(UseCaseResponse<JSONArray> response) {
                                                    String fileId = null;
                                                    // Reads only the first array entry, so the response
                                                    // must hold at least one object; an empty array
                                                    // throws IndexOutOfBoundsException inside this
                                                    // callback and no node is created.
                                                    JSONArray array = response.getData();
                                                    Object item = array.get(0);
                                                    JSONObject obj = (JSONObject) item;
                                                    // Despite its name, fileId holds the thumbnailPath
                                                    // string, which becomes the node's thumbnail path.
                                                    fileId = (String) obj.get("thumbnailPath");
                                                    // The node is created from the main upload's config
                                                    // (file id, knowledge-base file id, extension) plus
                                                    // the original file name.
                                                    KMSchangeStructure("mediaImg",knowledgeBaseId,parentId, config.getFileId(),choosefile.getName(),config.getKnowledgeBaseFileId(), sortId, config.getFileExt(),fileId );
                                                }

                                                @Override
                                                public void onError(String message) {
                                                    AndroidKit.toast(message);
                                                }
                                            }
                                    );
                                }
                            };
                            timer.schedule(task, 5000);
                        }
                        else if( type == MediaNodeType.Video)
                        {
                            // Builds a 512 by 512 MINI_KIND frame from the local video file and
                            // writes it to a file derived from the video's name.
                            Bitmap thumbnail = MediaHelper.getVideoThumbnail(choosefile.getAbsolutePath(), 512, 512, MediaStore.Images.Thumbnails.MINI_KIND);
                            File thumbnailFile = MediaHelper.bitmap2File(thumbnail, choosefile.getName());
                            // If the thumbnail cannot be saved, a toast is shown and no node is
                            // created, even though the video itself has already been uploaded.
                            if (null == thumbnailFile) {
                                AndroidKit.toast(AndroidKit.getString(R.string.toast_save_thumbnail_error));
                                return;
                            }
                            // Links the thumbnail to the uploaded video by passing the file id and
                            // knowledge-base id from the video's config.
                            FileTransferUtil.uploadKMSMediaThumbnailFile(App.getAppContext(), thumbnailFile, config.getFileId(), config.getKnowledgeBaseId(), new FileTransferUtil.IMDTransferListener() {
                                @Override
                                public void onProgressChanged(float percent) {

                                }
                                @Override
                                public void onSuccess(File output, OssConfig configInternal) {
                                    // After the thumbnail upload succeeds, waits five seconds on a
                                    // one-shot timer before creating the node, cancelling the
                                    // timer inside run as in the image branch.
                                    final Timer timer = new Timer();
                                    TimerTask task = new TimerTask() {
                                        public void run() {
                                            timer.cancel();
                                            // config is the video's upload config while
                                            // configInternal belongs to the thumbnail upload, so
                                            // the node's thumbnail is the thumbnail's full URL.
                                            KMSchangeStructure("mediaVideo",knowledgeBaseId,parentId, config.getFileId(),choosefile.getName(),config.getKnowledgeBaseFileId(), sortId, config.getFileExt(), configInternal.getFullUrl() );
                                        }
                                    };
                                    timer.schedule(task, 5000);
                                }
                                @Override
                                public void onError(String message) {
                                    AndroidKit.toast(message);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {
                        AndroidKit.toast(message);
                    }

                    @Override
                    public void onProgressChanged(float percent) {

                    }
                });
            }

            @Override
            public void onError(String message) {
                AndroidKit.toast(message);
            }
        });
    }

    /**
     * Uploads a thumbnail for an already uploaded file: folder type 13 plus fileId and
     * knowledgeBaseId go to the parameters request, and both a failed request and the upload
     * outcome reach the caller's listener.
     */
    public static void uploadKMSMediaThumbnailFile(Context context,File file, String fileId, String knowledgeBaseId, FileTransferUtil.IMDTransferListener listener) {
        HashMap map = new HashMap<>();
        map.put("knowledgeBaseId", knowledgeBaseId);
        map.put("fileId", fileId);
        String fileName = file.getName();
        String fileExt = fileName.contains(".") ? fileName.split("\\.")[fileName.split("\\.").length - 1] : "";
        getUploadParams(fileName, 13, map, new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
            @Override
            public void onSuccess(UseCaseResponse<OssConfig> response) {
                OssConfig ossConfig = response.getData();
                // Stored name gets a prefix, so a local "x.jpg" is uploaded as "thumbnail_x.jpg",
                // while the extension is still taken from the local name.
                ossConfig.setFileName("thumbnail_"+fileName);
                ossConfig.setFileDir(file.getAbsolutePath());
                ossConfig.setSceneName("file");
                ossConfig.setFileExt(fileExt);
                // The type is fixed to Video whatever the file is.
                ossConfig.setType(MediaNodeType.Video);//mediaVideo
                ossConfig.setKnowledgeBaseId(knowledgeBaseId);
                upload(ossConfig,context,listener);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Wraps FileTransferConfigTask; callers receive the server's OssConfig in useCaseCallback and
     * must fill in file details before calling upload.
     */
    private static void getUploadParams(String fileName, int folderType, HashMap map, UseCase.UseCaseCallback<UseCaseResponse<OssConfig>> useCaseCallback) {
        UseCaseHandler.getInstance().execute(
                new FileTransferConfigTask(),
                UseCaseRequestFactory.buildUploadFileParamsRequest(fileName, folderType, map),
                useCaseCallback
        );
    }

    /**
     * Marks the config as an upload and dispatches by storage type. For S3 the TransferListener is
     * adapted: COMPLETED gives onSuccess, FAILED gives onError("error"), and other states are
     * ignored. Progress is a 0 to 1 fraction, unlike the 0 to 100 values from downloadToPath.
     */
    public static void upload(OssConfig ossConfig, Context context, IMDTransferListener listener) {
        ossConfig.setUpload("1");
        if( ossConfig.getStorageType().equals("oss"))
        {
            OssTransfer.runUpload(ossConfig, context, listener);
        }
        else
        {
            S3Transfer.uploadFile(ossConfig, context, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        // S3 success passes a null output file, so listeners must not dereference
                        // output after an upload.
                        listener.onSuccess(null, ossConfig);
                    } else if (state == TransferState.FAILED) {
                        listener.onError("error");
                    } else if (state == TransferState.IN_PROGRESS) {

                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Float division: 256 of 1024 bytes reports 0.25; a zero total gives NaN or
                    // Infinity rather than an exception.
                    listener.onProgressChanged((float)bytesCurrent/(float)bytesTotal);
                }

                @Override
                public void onError(int id, Exception ex) {
                    listener.onError(ex.toString());
                }
            });
        }
    }

    /**
     * Fetches a download config for the file id and passes it to p_download; if the server returns
     * a null config, p_download does nothing and the listener is never called.
     */
    public static void downloadWitFileId(String fileId, Context context, IMDTransferListener listener) {
        UseCaseHandler.getInstance().execute(
                new OssConfigTask(),
                UseCaseRequestFactory.buildOssDownloadParamsRequest(fileId),
                new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<OssConfig> response) {
                        OssConfig ossConfig = response.getData();
                        p_download(ossConfig, fileId, listener);
                    }

                    @Override
                    public void onError(String message) {
                        listener.onError(message);
                    }
                }
        );
    }

    /**
     * Downloads a knowledge-base file using a request that also carries knowledgeBaseId, then
     * copies images and videos into the device album; all failures are toasted.
     */
    public static void downloadFileFromKMS(String fileName, String fileId, MediaNodeType type, String knowledgeBaseId)
    {
        UseCaseHandler.getInstance().execute(
                new OssConfigTask(),
                UseCaseRequestFactory.buildDownloadParamsRequest(fileId, knowledgeBaseId),
                new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<OssConfig> response) {
                        OssConfig ossConfig = response.getData();
                        ossConfig.setBackgroundTask(true);
                        ossConfig.setFileName(fileName);
                        ossConfig.setType(type);
                        ossConfig.setKnowledgeBaseId(knowledgeBaseId);
                        ossConfig.setFileId(fileId);
                        // With resume off, p_download takes the S3 branch that passes the
                        // application context.
                        ossConfig.setDownloadNeedResume(false);
                        ossConfig.setTransferType(OssConfig.TransferType.TransferTypeFromKMSMediaNode);
                        p_download(ossConfig, fileId, new FileTransferUtil.IMDTransferListener() {
                            @Override
                            public void onProgressChanged(float percent) {

                            }
                            @Override
                            public void onSuccess(File output, OssConfig config) {
                                // Both success paths in p_download pass a file already checked to
                                // exist, so output is non-null here; other media types are only
                                // downloaded.
                                if( type == MediaNodeType.Image)
                                {
                                    SystemFoundationHelper.addPicToAlbum(output.getPath());
                                }
                                else if( type == MediaNodeType.Video)
                                {
                                    SystemFoundationHelper.addVideoToAlbum(output);
                                }
                            }
                            @Override
                            public void onError(String message) {
                                AndroidKit.toast(message);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        AndroidKit.toast(message);
                    }
                }
        );
    }

    /**
     * Marks the config as a download with "0". For "oss" it requests STS credentials with the team
     * token and then calls ossDownload; otherwise it starts an S3 download with one of two
     * downloadFile overloads, chosen by the resume flag. A null config returns without any
     * callback.
     */
    private static void p_download(OssConfig ossConfig, String fileId, IMDTransferListener listener) {
        if (null != ossConfig ) {
            ossConfig.setUpload("0");
            if( ossConfig.getStorageType().equals("oss"))
            {
                ossConfig.setSceneName("file");
                ossConfig.setNeedAuth("true");
                // The token comes from the current team in Source.imdRepository and is sent with
                // the STS request built from this config.
                ossConfig.setUserToken(Source.imdRepository.getTeam().getToken());
                UseCaseHandler.getInstance().execute(
                        new STSTask(),
                        UseCaseRequestFactory.buildSTSRequest(ossConfig),
                        new UseCase.UseCaseCallback<UseCaseResponse<STS>>() {
                            @Override
                            public void onSuccess(UseCaseResponse<STS> response) {
                                // The temporary credentials have to be on the config before
                                // ossDownload builds its download task from it.
                                STS sts = response.getData();
                                ossConfig.setOssAccessKeyId(sts.getAccessKeyId());
                                ossConfig.setOssAccessKeySecret(sts.getAccessKeySecret());
                                ossConfig.setExpiration(sts.getExpiration());
                                ossConfig.setSecurityToken(sts.getSecurityToken());
                                ossDownload(ossConfig, fileId, listener);
                            }

                            @Override
                            public void onError(String message) {
                                listener.onError(message);
                            }
                        }
                );
            }
            else
            {
                // Forces the requested file id onto the config; the COMPLETED check below looks
                // for the file under this same id.
                ossConfig.setFileId(fileId);
                if( ossConfig.isDownloadNeedResume())
                {
                    S3Transfer.downloadFile(ossConfig, new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (state == TransferState.COMPLETED) {
                                // Success requires an actual file at the write path; if none is
                                // there, file_not_exists is reported even though the transfer
                                // completed.
                                File file = new File(StorageUtil.getWritePath(fileId, StorageType.TYPE_FILE));
                                if (file.exists() && file.isFile()) {
                                    listener.onSuccess(file, ossConfig);
                                } else {
                                    listener.onError(AndroidKit.getString(R.string.file_not_exists));
                                }
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            listener.onProgressChanged((float)bytesCurrent/(float)bytesTotal);
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            listener.onError(ex.toString());
                        }
                    });
                }
                else
                {
                    // Non-resuming download: same handling as above, but this overload also
                    // receives the application context.
                    S3Transfer.downloadFile(ossConfig, App.getAppContext(),new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            if (state == TransferState.COMPLETED) {
                                File file = new File(StorageUtil.getWritePath(fileId, StorageType.TYPE_FILE));
                                if (file.exists() && file.isFile()) {
                                    listener.onSuccess(file, ossConfig);
                                } else {
                                    listener.onError(AndroidKit.getString(R.string.file_not_exists));
                                }
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            listener.onProgressChanged((float)bytesCurrent/(float)bytesTotal);
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            listener.onError(ex.toString());
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs an OssDownloadTask into the fileId's write path and scales its progress so bytes
     * already on disk count as done. Example: fileSize 1000 with 400 bytes present gives
     * progressed 0.4; a callback of 300 of 600 then reports 0.4 + 0.5 × 0.6 = 0.7.
     */
    private static void ossDownload(OssConfig config, String fileId, IMDTransferListener listener) {
        if (null != config ) {
            File file = new File(StorageUtil.getWritePath(fileId, StorageType.TYPE_FILE));
            long total = config.getFileSize();
            // File.length returns 0 for a missing file, so a fresh download starts at 0; the
            // offset is measured once, before the task runs.
            long startAt = file.length();
            float progressed = (float)startAt/(float)total;
            UseCaseHandler.getInstance().execute(
                    new OssDownloadTask(file, config, false, new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            LogUtil.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                            // A fileSize of 0 makes progressed NaN, and every reported value is
                            // then NaN as well.
                            listener.onProgressChanged(progressed+(float)currentSize/(float)totalSize *(1.0f - progressed));
                        }
                    }),
                    null,
                    new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                        @Override
                        public void onSuccess(UseCaseResponse<Boolean> response) {
                            // When the task returns false, onError is called.
                            if (response.getData()) {
                                // A true result still needs the file on disk; otherwise
                                // file_not_exists is reported.
                                File file = new File(StorageUtil.getWritePath(fileId, StorageType.TYPE_FILE));
                                if (file.exists() && file.isFile()) {
                                    listener.onSuccess(file, config);
                                } else {
                                    listener.onError(AndroidKit.getString(R.string.file_not_exists));
                                }
                            } else {
                                listener.onError("error");
                            }
                        }

                        @Override
                        public void onError(String message) {
                            listener.onError(message);
                        }
                    }
            );
        }
    }

    /**
     * Streams a URL to localPath over an OkHttp asynchronous call using a new client each time.
     * Every listener callback is posted to the main looper, so listeners run on the UI thread even
     * though the body is read on OkHttp's thread.
     */
    public static void downloadToPath(String url, String localPath, IMDTransferListener listener) {
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; 206 or any other code becomes an error
                // carrying the response message.
                if (response.code() != 200) {
                    final String message = response.message();
                    // The response is closed before the error is posted, because the body will not
                    // be read.
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(message);
                        }
                    });
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // FileOutputStream without append truncates any existing file at localPath
                    // before writing.
                    final File file = new File(localPath);
                    Log.w(TAG, "最终路径：" + file);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);

                        sum += len;
                        // Percent from 0 to 100, not a fraction: 512 of 2048 bytes gives 25. When
                        // the length is unknown contentLength is -1, so the values come out
                        // negative.
                        final int progress = (int) (sum * 1f / total * 100);
                        // 下载中
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressChanged(progress);
                            }
                        });
                    }
                    fos.flush();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // No OssConfig exists for plain URL downloads, so config is null in
                            // this success callback.
                            listener.onSuccess(file, null);
                        }
                    });
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e.toString());
                        }
                    });

                } finally {
                    // Close failures are ignored so that one stream failing to close does not stop
                    // the other from being closed.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Writes to the same per-fileId path used by p_download and ossDownload, so a later
     * ossDownload treats this file's length as bytes already downloaded.
     */
    public static void download(String url, String fileId, IMDTransferListener listener) {
        File file = getCache(fileId);
        downloadToPath(url, file.getPath(), listener);
    }

    /**
     * Only builds the path; no directory or file is created here.
     */
    private static File getCache(String fileId) {
        File file = new File(StorageUtil.getWritePath(fileId, StorageType.TYPE_FILE));
        return file;
    }

    /**
     * Callback for a single transfer. percent is a 0 to 1 fraction from upload, p_download and
     * ossDownload but 0 to 100 from downloadToPath; output is null after S3 uploads, and config is
     * null after downloadToPath.
     */
    public interface IMDTransferListener {
        void onProgressChanged(float percent);

        void onSuccess(File output, OssConfig config);

        void onError(String message);
    }

    /**
     * Called after every add to or removal from the task list, with no arguments, so listeners
     * re-read getTaskListCount or getFromTaskList.
     */
    public interface TaskListListener {
        void taskListCountChanged();
    }
}
