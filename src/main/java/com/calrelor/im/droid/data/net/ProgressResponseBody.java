package com.calrelor.im.droid.data.net;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that reports to a listener how many bytes have been read from it.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        /**
         * Called before the body is read, with its length (-1 when unknown).
         */
        void onPreExecute(long contentLength);

        /**
         * @param bytesRead bytes read so far, counted from the start of this body
         * @param done      true once the body has been read to its end
         */
        void update(long bytesRead, boolean done);

        void error(String errMessage);
    }

    public interface DoneListener {
        void onDone(File file);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        progressListener.onPreExecute(contentLength());
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                progressListener.update(totalBytesRead, bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
