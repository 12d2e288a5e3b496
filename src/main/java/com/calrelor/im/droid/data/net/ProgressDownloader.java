/*
 * Downloads a URL into a file, optionally resuming from a byte offset, and reports progress and
 * errors to a ProgressResponseBody.ProgressListener. The constructor builds an okhttp client whose
 * network interceptor wraps each response body in ProgressResponseBody, so the listener gets
 * onPreExecute when the response arrives and update calls as save reads the body. download sends a
 * Range request and enqueues it, so the callbacks run on okhttp's threads. save then writes the
 * body into the file from the offset the server actually honoured.
 */
package com.calrelor.im.droid.data.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file on okhttp's threads, reporting progress through
 * {@link ProgressResponseBody.ProgressListener}.
 */
public class ProgressDownloader {

    private final String url;
    private final File destination;
    private final ProgressResponseBody.ProgressListener progressListener;
    private final OkHttpClient client;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener progressListener) {
        this.url = url;
        this.destination = destination;
        this.progressListener = progressListener;
        // The wrapper's constructor calls onPreExecute with the response's Content-Length. For a
        // 206 answer that is the length of the remaining range, not of the whole file.
        this.client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                })
                .build();
    }

    /**
     * Starts the download from byte {@code startsPoint} of the resource, written at the same
     * offset of the file; 0 downloads the whole file.
     */
    public void download(final long startsPoint) {
        Request request;
        try {
            // A malformed URL makes url() throw IllegalArgumentException, which is reported
            // through error, and no call is made. The header "bytes=N-" asks for everything from
            // byte N on, so N of 0 asks for the whole resource.
            request = new Request.Builder()
                    .url(url)
                    .header("RANGE", "bytes=" + startsPoint + "-")
                    .build();
        } catch (IllegalArgumentException e) {
            progressListener.error(e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressListener.error(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // The unsuccessful response is closed before returning so its connection is
                    // released.
                    response.close();
                    progressListener.error("HTTP " + response.code());
                    return;
                }
                try {
                    // Only a 206 means the server honoured the range, so writing starts at
                    // startsPoint. Any other success, such as a 200, carries the whole file, so
                    // writing starts at 0. For example, startsPoint 1000 answered with 200
                    // rewrites the file from byte 0.
                    save(response, response.code() == 206 ? startsPoint : 0);
                } catch (IOException e) {
                    progressListener.error(e.getMessage());
                }
            }
        });
    }

    private void save(Response response, long startsPoint) throws IOException {
        File parent = destination.getParentFile();
        // If the folder cannot be created, opening the file throws FileNotFoundException, an
        // IOException that download passes to error.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = response.body().byteStream();
             RandomAccessFile out = new RandomAccessFile(destination, "rw")) {
            // Truncating to the offset drops bytes past it from an earlier run before appending.
            // For example, a 5000-byte file resumed from 3000 is cut to 3000, then written from
            // there; an offset of 0 empties the old file.
            out.setLength(startsPoint);
            out.seek(startsPoint);
            byte[] buffer = new byte[8192];
            int len;
            // Each read goes through the progress wrapper, which calls update with the running
            // count and passes true on the final -1 read.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
