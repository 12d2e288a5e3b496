package com.calrelor.im.droid.domian.FileTransfer.download;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask.FileTransferState;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Process-wide downloader over OkHttp. A URL is saved in Constant.DOWNLOAD_FILE_PATH under the
 * name DownloadInfo derives from it. Bytes first go to a partial file (name + ".download") that
 * is renamed once complete, so a paused download resumes from where it stopped with an HTTP Range
 * request. At most MAX_RUNNING_COUNT downloads run at once; later ones wait in the order asked
 * (state Wait). Every change reaches the default EventBus on the main thread as a DownloadInfo
 * snapshot: progress, completion and errors through the caller's DownloadObserver, Wait, Pause
 * and Cancel posted here.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Downloads running at the same time. More wait for a free slot.
     */
    private static final int MAX_RUNNING_COUNT = 3;

    /**
     * Suffix of the partial file of an unfinished download.
     */
    private static final String TEMP_SUFFIX = ".download";

    /**
     * Least time between two progress snapshots of one download, so the UI is not flooded.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static final int BUFFER_SIZE = 8 * 1024;

    private static final DownloadManager instance = new DownloadManager();

    private final OkHttpClient client;

    /**
     * Running and waiting downloads by URL, in the order they were asked for, which is also the
     * order waiting ones start in. Guarded by this.
     */
    private final LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();

    private DownloadManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Whether the URL is being downloaded or waits for a slot.
     */
    public synchronized boolean getDownloadUrl(String url) {
        return url != null && tasks.containsKey(url);
    }

    /**
     * The current state of the URL: a snapshot of the running or waiting download, or else what is
     * on disk: Completed with the file's length when the file exists, Pause with the bytes kept
     * when a partial file exists, None otherwise.
     */
    public DownloadInfo createDownInfo(String url) {
        synchronized (this) {
            Task task = tasks.get(url);
            if (task != null) {
                return task.info.copy();
            }
        }
        DownloadInfo info = new DownloadInfo(url);
        File file = new File(info.getFilePath());
        File temp = tempFile(info);
        if (file.isFile()) {
            info.setProgress(file.length());
            info.setTotal(file.length());
            info.setDownloadStatus(FileTransferState.Completed);
        } else if (temp.isFile() && temp.length() > 0) {
            info.setProgress(temp.length());
            info.setDownloadStatus(FileTransferState.Pause);
        }
        return info;
    }

    /**
     * Starts (or resumes) downloading the URL, or queues it with state Wait when
     * MAX_RUNNING_COUNT downloads already run. A URL already running or waiting is left as it
     * is, and an already saved file is reported Completed at once without downloading again.
     * The observer receives the snapshots on the main thread; it is not used when nothing starts.
     */
    public void download(String url, DownloadObserver observer) {
        if (TextUtils.isEmpty(url) || observer == null) {
            return;
        }
        DownloadInfo info = createDownInfo(url);
        Task start = null;
        synchronized (this) {
            if (tasks.containsKey(url)) {
                return;
            }
            if (info.getDownloadStatus() != FileTransferState.Completed) {
                Task task = new Task(info, observer);
                tasks.put(url, task);
                if (runningCount() < MAX_RUNNING_COUNT) {
                    task.running = true;
                    info.setDownloadStatus(FileTransferState.Progress);
                    start = task;
                } else {
                    info.setDownloadStatus(FileTransferState.Wait);
                }
            }
        }
        if (start != null) {
            start(start);
        } else {
            post(info.copy());
        }
    }

    /**
     * Stops the download of the URL and keeps its partial file, so a later download call resumes
     * it. Posts Pause. Nothing happens when the URL is neither running nor waiting.
     */
    public void pauseDownload(String url) {
        Task task;
        List<Task> next;
        DownloadInfo snapshot;
        synchronized (this) {
            task = tasks.remove(url);
            if (task == null) {
                return;
            }
            task.stopped = true;
            task.info.setDownloadStatus(FileTransferState.Pause);
            snapshot = task.info.copy();
            next = promote();
        }
        task.abort();
        post(snapshot);
        startAll(next);
    }

    /**
     * Stops the download of the URL and deletes its partial file; a saved file is kept. Posts
     * Cancel with progress 0 when a download or a partial file was dropped.
     */
    public void cancelDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Task task;
        List<Task> next;
        synchronized (this) {
            task = tasks.remove(url);
            if (task != null) {
                task.stopped = true;
                task.cancelled = true;
                task.info.setDownloadStatus(FileTransferState.Cancel);
            }
            next = promote();
        }
        DownloadInfo info = task != null ? task.info : new DownloadInfo(url);
        if (task != null) {
            task.abort();
        }
        File temp = tempFile(info);
        boolean dropped = temp.exists() && temp.delete();
        if (task != null || dropped) {
            info.setProgress(0);
            info.setDownloadStatus(FileTransferState.Cancel);
            post(info.copy());
        }
        startAll(next);
    }

    /**
     * Runs transfer on an io thread and hands its snapshots to the task's observer on the main
     * thread. Disposing the observer drops the snapshots not yet delivered.
     */
    private void start(Task task) {
        Observable.<DownloadInfo>create(emitter -> transfer(task, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task.observer);
    }

    private void startAll(List<Task> list) {
        for (Task task : list) {
            start(task);
        }
    }

    /**
     * Downloads on the calling (io) thread. Resumes the partial file with a Range request; a
     * server that ignores it (200) sends the whole file, which then replaces the partial one.
     * Emits Progress snapshots, then one Completed or Error snapshot, unless the task was paused
     * or cancelled meanwhile. Never calls onError, so a stopped stream cannot fail undelivered.
     */
    private void transfer(Task task, ObservableEmitter<DownloadInfo> emitter) {
        DownloadInfo info = task.info;
        File target = new File(info.getFilePath());
        File temp = tempFile(info);
        FileTransferState result = FileTransferState.Error;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long start = temp.isFile() ? temp.length() : 0;
            Request.Builder builder = new Request.Builder().url(info.getUrl());
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            Call call = client.newCall(builder.build());
            if (!begin(task, call)) {
                return;
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (response.code() == 416 && start > 0
                        && rangeLength(response.header("Content-Range")) == start) {
                    // The partial file already holds every byte; only its rename was missed.
                    info.setProgress(start);
                } else if (!response.isSuccessful() || body == null) {
                    if (response.code() == 416) {
                        // The partial file no longer fits the resource, so the next try starts over.
                        deleteQuietly(temp);
                    }
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                } else {
                    boolean append = start > 0 && response.code() == 206;
                    long length = body.contentLength();
                    info.setProgress(append ? start : 0);
                    info.setTotal(length < 0 ? DownloadInfo.TOTAL_UNKNOWN : (append ? start : 0) + length);
                    emitter.onNext(info.copy());
                    write(body, temp, append, task, emitter);
                }
            }
            if (task.stopped) {
                return;
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            info.setProgress(target.length());
            info.setTotal(target.length());
            result = FileTransferState.Completed;
        } catch (IOException | RuntimeException e) {
            if (!task.stopped) {
                Log.w(TAG, "download failed: " + info.getUrl(), e);
            }
        } finally {
            List<Task> next = finish(task, result);
            if (task.cancelled) {
                // The io thread may have written after cancelDownload deleted the partial file.
                deleteQuietly(temp);
            }
            if (next != null) {
                emitter.onNext(info.copy());
                emitter.onComplete();
                startAll(next);
            }
        }
    }

    /**
     * Copies the body into the partial file, emitting a Progress snapshot at most every
     * PROGRESS_INTERVAL_MS. Returns early once the task is stopped.
     */
    private void write(ResponseBody body, File temp, boolean append, Task task,
                       ObservableEmitter<DownloadInfo> emitter) throws IOException {
        DownloadInfo info = task.info;
        byte[] buffer = new byte[BUFFER_SIZE];
        long lastEmit = SystemClock.elapsedRealtime();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (task.stopped) {
                    return;
                }
                out.write(buffer, 0, read);
                info.setProgress(info.getProgress() + read);
                long now = SystemClock.elapsedRealtime();
                if (now - lastEmit >= PROGRESS_INTERVAL_MS) {
                    lastEmit = now;
                    emitter.onNext(info.copy());
                }
            }
            out.flush();
        }
    }

    /**
     * Binds the call to the task, unless it was stopped before the request went out.
     */
    private synchronized boolean begin(Task task, Call call) {
        if (task.stopped) {
            return false;
        }
        task.call = call;
        return true;
    }

    /**
     * Ends a task that ran to its end: sets its final state, drops it and returns the waiting
     * tasks to start now. Returns null for a paused or cancelled task, which pause and cancel
     * already handled.
     */
    private synchronized List<Task> finish(Task task, FileTransferState result) {
        if (task.stopped) {
            return null;
        }
        task.stopped = true;
        tasks.remove(task.info.getUrl());
        task.info.setDownloadStatus(result);
        return promote();
    }

    /**
     * Marks as running as many waiting tasks as there are free slots, oldest first, and returns
     * them. Call with the lock held.
     */
    private List<Task> promote() {
        int free = MAX_RUNNING_COUNT - runningCount();
        if (free <= 0) {
            return Collections.emptyList();
        }
        List<Task> next = new ArrayList<>();
        Iterator<Task> iterator = tasks.values().iterator();
        while (iterator.hasNext() && next.size() < free) {
            Task task = iterator.next();
            if (!task.running) {
                task.running = true;
                task.info.setDownloadStatus(FileTransferState.Progress);
                next.add(task);
            }
        }
        return next;
    }

    private int runningCount() {
        int count = 0;
        for (Task task : tasks.values()) {
            if (task.running) {
                count++;
            }
        }
        return count;
    }

    private static File tempFile(DownloadInfo info) {
        return new File(info.getFilePath() + TEMP_SUFFIX);
    }

    /**
     * The full length from a "bytes START-END/LENGTH" or "bytes *&#47;LENGTH" header, or -1.
     */
    private static long rangeLength(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        try {
            return slash < 0 ? -1 : Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void deleteQuietly(File file) {
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file);
        }
    }

    /**
     * Posts on the main thread after the current call returns, like the observer's snapshots, so
     * a caller can finish its own bookkeeping for the URL first.
     */
    private static void post(DownloadInfo info) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> EventBus.getDefault().post(info));
    }

    /**
     * One download the manager tracks.
     */
    private static final class Task {
        final DownloadInfo info;
        final DownloadObserver observer;
        /**
         * Set once the request is made; cancelled to stop a running download.
         */
        volatile Call call;
        /**
         * Holds a slot (started), as opposed to waiting. Guarded by the manager.
         */
        boolean running;
        /**
         * Paused, cancelled or finished: nothing more is reported for it.
         */
        volatile boolean stopped;
        volatile boolean cancelled;

        Task(DownloadInfo info, DownloadObserver observer) {
            this.info = info;
            this.observer = observer;
        }

        /**
         * Drops the undelivered snapshots and breaks off the request.
         */
        void abort() {
            observer.dispose();
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}
