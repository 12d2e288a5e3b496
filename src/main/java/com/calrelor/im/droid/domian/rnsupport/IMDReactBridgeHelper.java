/*
 * Singleton that opens a system file chooser or a multi-select video gallery on behalf of React
 * Native and settles the caller's Promise when the activity result returns. An open call stores
 * the promise and React context in fields and starts the picker. A listener registered in the
 * constructor then sends RESULT_OK results by request code to the file or video handler and
 * rejects on any other result code. Only the most recent promise is kept, so an earlier one that
 * is overwritten is left unresolved. Building the instance registers with AndroidKit's React
 * application context, so that context must exist before this class is first used.
 */
package com.calrelor.im.droid.domian.rnsupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.calrelor.im.droid.presentation.common.util.UriCategory;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.syanpicker.GlideEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * 类描述：IMDReactBridgeHelper
 */
public class IMDReactBridgeHelper {
    /**
     * One rejection code serves both an unresolvable file path and a cancelled or failed picker.
     */
    private static String SY_SELECT_IMAGE_FAILED_CODE = "0";
    /**
     * Request code for the video gallery; the file chooser uses the literal 10, and the result
     * listener checks for both values.
     */
    private static final int CHOOSE_VIDEO = 999;

    /**
     * Pending promise for the open picker; it is cleared after every resolve or reject, so each
     * result settles it at most once.
     */
    private Promise mPickerPromise;
    private ReadableMap cameraOptions;

    /**
     * Eager static initialization runs the constructor, and its listener registration, when the
     * class is loaded.
     */
    private static final IMDReactBridgeHelper instance = new IMDReactBridgeHelper();
    private IMDReactBridgeHelper(){
        // The listener is registered once for the life of the singleton and is never removed.
        AndroidKit.getReactApplicationContext().addActivityEventListener(mActivityEventListener);
    }
    public static IMDReactBridgeHelper getInstance(){
        return instance;
    }

    /**
     * 选择文件
     */
    public void asyncOpenFilePicker(ReadableMap options, Promise promise, Activity currentActivity, ReactApplicationContext reactApplicationContext) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        currentActivity.startActivityForResult(intent, 10);
        mPickerPromise = promise;
        // The stored context is read later by getVideoCover to find the external cache directory.
        this.reactContext = reactApplicationContext;
    }

    /**
     * 多选视频
     */
    public void asyncOpenVideoPicker(ReadableMap options, Promise promise, Activity currentActivity, ReactApplicationContext reactApplicationContext) {
        mPickerPromise = promise;
        this.reactContext = reactApplicationContext;

        // options must hold a data map with every key read below; a missing key throws before the
        // gallery opens.
        cameraOptions = options.getMap("data");
        int quality = cameraOptions.getInt("quality");
        int MaxSecond = cameraOptions.getInt("MaxSecond");
        int MinSecond = cameraOptions.getInt("MinSecond");
        int recordVideoSecond = cameraOptions.getInt("recordVideoSecond");
        int ImageCount = cameraOptions.getInt("imageCount");
        boolean allowTakeVideo = cameraOptions.getBoolean("allowTakeVideo");
        PictureSelector.create(currentActivity)
                .openGallery(PictureMimeType.ofVideo())
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .openClickSound(false)// 是否开启点击声音
                .isCamera(allowTakeVideo)// 是否显示拍照按钮
                .maxSelectNum(ImageCount) // 最大选择张数
                .minSelectNum(1)// 最小选择张数
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewVideo(true) // 是否可预览视频
                .videoQuality(quality) // 视频录制质量
                .videoMaxSecond(MaxSecond) // 最大录制时长
                .videoMinSecond(MinSecond) // 最小录制时长
                .recordVideoSecond(recordVideoSecond) // 设置录制时长
                .forResult(CHOOSE_VIDEO);
    }

    /**
     * 文件选择回调
     */
    private void onGetFileResult(Intent data){
        // The content URI is turned into a file-system path; if that fails, the promise is
        // rejected rather than resolved.
        Uri uri = data.getData();
        String path = UriCategory.pathFromUri(uri, AndroidKit.getContext());
        if(path != null){
            try {
                File file = new File(path);
                WritableArray array = new WritableNativeArray();
                WritableMap map = new WritableNativeMap();
                map.putString("uri", "file://" + file.getAbsolutePath());
                map.putString("fileName", file.getName());
                map.putString("fileType", "file");
                map.putDouble("size", file.length());
                array.pushMap(map);
                invokeSuccessWithResult(array);
            }catch (Exception ex){

            }
        }else if (mPickerPromise != null) {
            mPickerPromise.reject(SY_SELECT_IMAGE_FAILED_CODE, "Cannot resolve file path");
            mPickerPromise = null;
        }
    }

    /**
     * 视频选择的回调
     */
    private void onGetVideoResult(Intent data){
        // Entries with an empty path are skipped; if all are skipped, the promise still resolves
        // with an empty array.
        List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < localMedia.size(); i++) {
            LocalMedia media = localMedia.get(i);
            if (TextUtils.isEmpty(media.getPath())) {
                continue;
            }
            WritableMap map = new WritableNativeMap();
            String path = "";
            if (SdkVersionUtils.checkedAndroid_Q()) {
                path = media.getAndroidQToPath();
            }else{
                path = media.getPath();
            }

            // The uri field is built from the media's real path.
            String truthPath = media.getRealPath();
            map.putString("uri", "file://" + truthPath);
            String cover = getVideoCover(truthPath);
            // coverUri is null when no thumbnail could be made, so JS must allow for a missing
            // cover.
            map.putString("coverUri", cover == null ? null : "file://" + cover);
            map.putString("fileName", media.getFileName());
            map.putDouble("size", media.getSize());
            // Duration arrives in milliseconds and is sent in seconds, for example 12500 becomes
            // 12.5.
            map.putDouble("duration", media.getDuration() / 1000.0);
            map.putInt("width", media.getWidth());
            map.putInt("height", media.getHeight());
            map.putString("type","video");
            map.putString("mime",media.getMimeType());
            map.putString("fileType",media.getMimeType());
            array.pushMap(map);
        }
        invokeSuccessWithResult(array);
    }

    ReactApplicationContext reactContext;
    /**
     * Takes a representative frame of the video, writes it as a JPEG named thumb-<random UUID>
     * into the external cache, and returns that path. Any failure returns null. Requires
     * reactContext to have been set by an open call.
     */
    private String getVideoCover(String videoPath){
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retr.setDataSource(videoPath);
            bitmap = retr.getFrameAtTime();

            String name = "thumb-"+ UUID.randomUUID().toString();
            String path = reactContext.getExternalCacheDir().getAbsolutePath() + "/" + name + ".jpg";
            FileOutputStream fos = new FileOutputStream(new File(path));
            try {
                // JPEG quality 30 keeps thumbnail files small.
                bitmap.compress( Bitmap.CompressFormat.JPEG, 30, fos);
            } finally {
                fos.close();
            }
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path, success or failure.
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void invokeSuccessWithResult(WritableArray result) {
        if (mPickerPromise != null) {
            mPickerPromise.resolve(result);
            mPickerPromise = null;
        }
    }

    /**
     * A cancelled picker rejects with the message 取消; any other non-OK code is sent as its number,
     * for example 1 becomes "1".
     */
    private void invokeError(int resultCode) {
        String result = "取消";
        if(resultCode != Activity.RESULT_CANCELED){
            result = String.valueOf(resultCode);
        }
        if (mPickerPromise != null) {
            mPickerPromise.reject(SY_SELECT_IMAGE_FAILED_CODE, result);
            mPickerPromise = null;
        }
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Non-OK results for any request code reject the pending promise, while an OK result
            // with an unknown request code leaves it untouched.
            if (resultCode == Activity.RESULT_OK) {//成功
                if(requestCode == CHOOSE_VIDEO){
                    //多选视频
                    onGetVideoResult(data);
                }else if(requestCode == 10){
                    //选择文件
                    onGetFileResult(data);
                }
            } else {
                invokeError(resultCode);
            }
        }
    };
}
