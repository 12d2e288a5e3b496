package com.calrelor.im.droid.domian.FileTransfer.download;

import android.content.Context;
import android.os.Environment;

import com.calrelor.im.droid.presentation.utilities.AndroidKit;

import java.io.File;

/**
 * Fixed values of the download manager.
 */
public final class Constant {

    /**
     * Folder that finished downloads are saved in, under the name DownloadInfo derives from the
     * URL. It is the app's own external Download folder (no storage permission needed), or
     * files/download when external storage is missing. Fixed when the class loads, so AndroidKit
     * must be initialised first; otherwise the shared Download folder is used.
     */
    public static final String DOWNLOAD_FILE_PATH = downloadDir();

    private Constant() {
    }

    private static String downloadDir() {
        Context context = AndroidKit.getContext();
        File dir = null;
        if (context != null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(context.getFilesDir(), "download");
            }
        }
        if (dir == null) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath();
    }
}
