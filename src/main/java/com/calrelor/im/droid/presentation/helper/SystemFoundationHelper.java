/*
 * Saves a media file into the device gallery through MediaStore and reports the outcome with a
 * long toast. Images are decoded from the given path and re-encoded as JPEG into a new MediaStore
 * row, with both toasts posted to the main thread. Videos are registered by inserting a row that
 * points at the existing file's absolute path. Both methods read the shared static activity for
 * toast text, and the video method also takes its content resolver from it, so that field has to
 * be set before either call.
 */
package com.calrelor.im.droid.presentation.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SystemFoundationHelper {
    /**
     * DESC: 添加文件到图库
     */
    public static MainActivity activity;

    public static void addPicToAlbum(final String path) {// path是保存的全路径名
        // A handler on the main looper lets the success and failure toasts be shown from whatever
        // thread runs this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        try (FileInputStream fis = new FileInputStream(new File(path))) {
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            // decodeStream returns null when the bytes are not a decodable image; throwing routes
            // that case into the catch, so the failure toast is shown.
            if (bmp == null) {
                throw new IOException("Cannot decode image: " + path);
            }
            ContentValues values = new ContentValues();
            // The display name comes from the current time in milliseconds, for example 1234567
            // gives 1234567.jpg, whatever the source file was called.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");//设置保存参数到ContentValues中
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");// 设置文件类型为image/jpeg，对于PNG图片来说则为image/png
            Uri uri = AndroidKit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); // 获取对应的URI资源定位符
            // When insert returns null, neither branch runs and no toast appears.
            if (uri != null) { // 发现上面保存操作的结果URI不为空，说明执行成功
                // Try-with-resources closes the stream after compress writes the JPEG at quality
                // 100, and the success toast is posted once compress returns.
                try (OutputStream os = AndroidKit.getContentResolver().openOutputStream(uri)) { // 根据URI创建对应的输出流文件
                    // 通过位图的compress方法，保存图片到指定的输出流文件
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToastLong(activity, activity.getString(R.string.picture_save_to));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToastLong(activity, activity.getString(R.string.picture_save_fail));
                }
            });
        }
    }

    public static void addVideoToAlbum(File saveFile) {
        try {
            ContentResolver localContentResolver = activity.getContentResolver();
            ContentValues localContentValues = new ContentValues();
            localContentValues.put(MediaStore.Video.Media.TITLE, saveFile.getName());
            localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, saveFile.getName());
            // DATE_MODIFIED and DATE_ADDED take seconds, so integer division turns milliseconds
            // into seconds; for example, 5432 ms becomes 5.
            localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);//修改时间
            localContentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);//添加时间
            // The row references the file in place through its absolute path and size; this method
            // copies no bytes.
            localContentValues.put(MediaStore.Video.Media.DATA, saveFile.getAbsolutePath());//这个DATA字段表示绝对路径
            localContentValues.put(MediaStore.Video.Media.SIZE, saveFile.length());
            localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/*");//声明这个文件的格式
            localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            // Toasts here are shown directly on the calling thread, unlike addPicToAlbum, which
            // posts them to the main handler.
            ToastHelper.showToastLong(activity, activity.getString(R.string.video_save_to));
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToastLong(activity, activity.getString(R.string.video_save_fail));
        }
    }
}
