/*
 * Stand-in for the IM UI kit (not served): copies media picked through the system pickers into the app's own folders.
 */
package com.netease.nim.uikit.business.session.helper;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picker result (one Uri, several in the ClipData, or a camera thumbnail Bitmap under
 * "data"), copies each item into a new file of the given StorageType on a worker thread, and hands
 * the files to the sink on the main thread.
 */
final class PickedMedia {

    interface Sink {
        void onFile(File file, String displayName);
    }

    private static final String TAG = "PickedMedia";

    private PickedMedia() {
    }

    static void copyAll(final Context context, final Intent data, final StorageType type, final String defaultExt,
                        final Sink sink) {
        if (context == null || data == null || sink == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler main = new Handler(Looper.getMainLooper());
        final List<Uri> uris = urisOf(data);
        final Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        new Thread(() -> {
            for (Uri uri : uris) {
                String name = displayName(app, uri);
                File file = copy(app, uri, type, name, defaultExt);
                if (file != null) {
                    final String shown = name != null ? name : file.getName();
                    main.post(() -> sink.onFile(file, shown));
                }
            }
            if (uris.isEmpty() && thumbnail instanceof Bitmap) {
                File file = new File(StorageUtil.getWritePath("camera_" + System.currentTimeMillis() + ".jpg", type));
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    main.post(() -> sink.onFile(file, file.getName()));
                } catch (Exception e) {
                    LogUtil.e(TAG, "cannot save camera picture", e);
                }
            }
        }, "uikit-picked-media").start();
    }

    private static List<Uri> urisOf(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private static String displayName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "no display name for " + uri);
        }
        return null;
    }

    private static File copy(Context context, Uri uri, StorageType type, String name, String defaultExt) {
        String fileName = TextUtils.isEmpty(name) ? "picked." + defaultExt : name.replace('/', '_');
        File file = new File(StorageUtil.getWritePath(System.currentTimeMillis() + "_" + fileName, type));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot copy " + uri, e);
            file.delete();
            return null;
        }
    }
}
