package com.calrelor.im.droid.presentation.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the URIs that pickers and share intents hand over (file, media store, documents provider,
 * other content providers) into local file paths and display names.
 */
public class UriCategory {

    /** Sub-folder of the cache dir that receives copies of content that has no readable path. */
    private static final String COPY_DIR = "uri_files";

    private UriCategory() {
    }

    /**
     * Local path of the file behind the uri, or null when there is none. A content uri whose file
     * can not be read directly (another app's private file, a cloud document) is copied into the
     * cache dir and the copy's path is returned.
     */
    public static String pathFromUri(Uri uri, Context context) {
        if (uri == null || context == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return null;
        }

        String path = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                path = pathFromDocumentUri(context, uri);
            } else if (isGooglePhotosUri(uri)) {
                path = uri.getLastPathSegment();
            } else {
                path = queryDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            // Providers may reject the query (security, unknown column); the copy below still works.
            path = null;
        }

        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Last segment of a path, e.g. "/sdcard/Download/a%20b.pdf" gives "a b.pdf"; "" for an empty
     * path.
     */
    public static String getFileRealNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String decoded = getFilePathDecodeURL(path);
        int slash = decoded.lastIndexOf('/');
        return slash >= 0 ? decoded.substring(slash + 1) : decoded;
    }

    /**
     * Display name the provider gives for the uri (the name the user saw when picking it), else
     * the last segment of the uri's path; "" when neither is known.
     */
    public static String getFileRealNameFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (context != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        String name = cursor.getString(index);
                        if (!TextUtils.isEmpty(name)) {
                            return name;
                        }
                    }
                }
            } catch (Exception e) {
                // Falls back to the path segment.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String path = uri.getPath();
        return path == null ? "" : getFileRealNameFromPath(path);
    }

    /**
     * Undoes %-escapes in a path or file uri, e.g. "file:///a/%E6%96%87.txt" gives "file:///a/文.txt".
     * '+' is kept as is. A null path gives "".
     */
    public static String getFilePathDecodeURL(String path) {
        if (path == null) {
            return "";
        }
        return Uri.decode(path);
    }

    private static String pathFromDocumentUri(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        if (isExternalStorageDocument(uri)) {
            // "primary:Download/a.pdf"
            String[] split = docId.split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if (isDownloadsDocument(uri)) {
            // "raw:/storage/emulated/0/Download/a.pdf", or a numeric id of the downloads provider.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (Exception e) {
                // Non-numeric ids ("msf:12") are only readable through the stream.
                return null;
            }
        }
        if (isMediaDocument(uri)) {
            // "image:12", "video:34", "audio:56"
            String[] split = docId.split(":", 2);
            if (split.length != 2) {
                return null;
            }
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        return null;
    }

    /**
     * The legacy "_data" column (the file path) of the row, or null.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the content into cache/uri_files/&lt;display name&gt;, replacing an older copy of the same
     * name. Null when the content can not be opened.
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = getFileRealNameFromUri(context, uri);
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        // Keeps the copy inside the folder whatever the provider reports as the name.
        name = name.replace('/', '_');

        File dir = new File(context.getCacheDir(), COPY_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return target.getAbsolutePath();
        } catch (Exception e) {
            target.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
