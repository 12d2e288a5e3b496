/*
 * Stand-in for the IM UI kit (not served): paths for the app's files, one folder per StorageType under one root.
 */
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The root is UIKitOptions.appCacheDir when NimUIKit.init got one, else the app's external files
 * folder, else its internal files folder; before init, the system temp folder.
 */
public class StorageUtil {

    private static String root;

    /** Called by NimUIKit.init. */
    public static void init(Context context, String appCacheDir) {
        String dir = appCacheDir;
        if (TextUtils.isEmpty(dir) && context != null) {
            File external = context.getExternalFilesDir(null);
            dir = (external != null ? external : context.getFilesDir()).getAbsolutePath();
        }
        if (!TextUtils.isEmpty(dir)) {
            root = dir.endsWith("/") ? dir : dir + "/";
        }
    }

    /**
     * The path for a file of this name in the type's folder (made when missing). The file itself
     * is not created.
     */
    public static String getWritePath(String fileName, StorageType fileType) {
        File folder = new File(getDirectoryByDirType(fileType));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName == null ? "" : fileName).getAbsolutePath();
    }

    /** The type's folder, with a trailing slash. */
    public static String getDirectoryByDirType(StorageType fileType) {
        String base = root;
        if (base == null) {
            base = System.getProperty("java.io.tmpdir", "/tmp") + "/uikit/";
        }
        return base + fileType.getStoragePath();
    }
}
