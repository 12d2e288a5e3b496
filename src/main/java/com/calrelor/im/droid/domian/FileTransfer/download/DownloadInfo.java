package com.calrelor.im.droid.domian.FileTransfer.download;

import android.text.TextUtils;

import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * State of one download, keyed by its URL. DownloadManager posts a fresh copy of it on the
 * default EventBus for every change, so a received object never changes afterwards.
 */
public class DownloadInfo {

    /**
     * Value of total while the length of the resource is not known.
     */
    static final long TOTAL_UNKNOWN = -1L;

    private final String url;
    private final String fileName;
    private final String filePath;
    /**
     * Bytes on disk, counting those of earlier runs that this one resumes.
     */
    private volatile long progress;
    private volatile long total = TOTAL_UNKNOWN;
    private volatile FileTransferTask.FileTransferState downloadStatus = FileTransferTask.FileTransferState.None;

    /**
     * A not yet started download. The file name comes from the last path segment of the URL,
     * for example ".../IMG_1.jpg?x=1" gives "IMG_1.jpg", and the file lives in
     * Constant.DOWNLOAD_FILE_PATH.
     */
    public DownloadInfo(String url) {
        this.url = url;
        this.fileName = fileNameOf(url);
        this.filePath = new File(Constant.DOWNLOAD_FILE_PATH, fileName).getAbsolutePath();
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Where the finished file is (or will be) saved.
     */
    public String getFilePath() {
        return filePath;
    }

    public long getProgress() {
        return progress;
    }

    void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Length of the whole file in bytes, or -1 while it is not known (before the server answered,
     * or when it sends no length).
     */
    public long getTotal() {
        return total;
    }

    void setTotal(long total) {
        this.total = total;
    }

    public FileTransferTask.FileTransferState getDownloadStatus() {
        return downloadStatus;
    }

    void setDownloadStatus(FileTransferTask.FileTransferState downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * A snapshot of the current values, as posted to subscribers.
     */
    DownloadInfo copy() {
        DownloadInfo info = new DownloadInfo(url);
        info.progress = progress;
        info.total = total;
        info.downloadStatus = downloadStatus;
        return info;
    }

    /**
     * The decoded last path segment of the URL, with characters a file name cannot hold replaced
     * by "_". A URL without one gets a name made from its hash code.
     */
    private static String fileNameOf(String url) {
        String name = null;
        if (url != null) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                List<String> segments = httpUrl.pathSegments();
                name = segments.get(segments.size() - 1);
            } else {
                String path = url;
                int end = path.indexOf('?');
                if (end >= 0) {
                    path = path.substring(0, end);
                }
                name = path.substring(path.lastIndexOf('/') + 1);
            }
        }
        if (!TextUtils.isEmpty(name)) {
            name = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "download_" + Integer.toHexString(url == null ? 0 : url.hashCode());
        }
        return name;
    }
}
