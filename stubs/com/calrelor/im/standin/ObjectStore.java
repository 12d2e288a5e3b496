/*
 * Stand-in for the object stores the app moves files through (Aliyun OSS and AWS S3), which can't
 * be had here: keeps the objects in memory and listens only on this machine.
 */
package com.calrelor.im.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * An object store on a {@link MockWebServer} bound to 127.0.0.1, answering the PUT, GET (with a
 * byte range) and HEAD object calls of both SDKs' clients. A bucket is named path-style (the
 * first path segment, when the request's host is this server's address) or virtual-host-style
 * (the first label of any other host, e.g. a request for "files.example" sent to this server as
 * an HTTP proxy reads bucket "files"). An S3 body sent in aws-chunked encoding is decoded. The
 * ETag is the hex MD5 of the object, as both SDKs check. A range past the end gets 416
 * InvalidRange, except from the OSS client, which gets the whole object with 200 as OSS sends
 * it. Missing objects get the stores' XML error NoSuchKey with 404. Credentials are not
 * checked. An OSS PUT that asks for a callback
 * (x-oss-callback, x-oss-callback-var) is stored, then its callback body is POSTed to the
 * callback URL, ${...} filled in; the PUT answers with what that URL answers, or with 203
 * CallbackFailed when it does not answer 200.
 */
public final class ObjectStore {

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();
    private final Object gate = new Object();
    private boolean held;
    private int waiting;
    private String baseUrl;

    /** Starts listening on 127.0.0.1 at a free port; returns the endpoint, e.g. "http://127.0.0.1:40124". */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return answer(request);
            }
        });
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort();
        return baseUrl;
    }

    public String url() {
        return baseUrl;
    }

    public int port() {
        return server.getPort();
    }

    public void shutdown() throws IOException {
        release();
        server.shutdown();
    }

    /** Stores an object, as another client of the store would. */
    public void put(String bucket, String key, byte[] content) {
        objects.put(bucket + "/" + key, content.clone());
    }

    /** Deletes the object; GETs of it answer 404 from now on. */
    public void remove(String bucket, String key) {
        objects.remove(bucket + "/" + key);
    }

    /** The object's bytes, or null when there is none. */
    public byte[] get(String bucket, String key) {
        byte[] content = objects.get(bucket + "/" + key);
        return content == null ? null : content.clone();
    }

    /** Requests answered so far. */
    public int requestCount() {
        return server.getRequestCount();
    }

    /** From now on PUTs and GETs wait at the store until release, as over a stalled network. */
    public void hold() {
        synchronized (gate) {
            held = true;
        }
    }

    public void release() {
        synchronized (gate) {
            held = false;
            gate.notifyAll();
        }
    }

    /** Requests now waiting at the store (see hold). */
    public int waiting() {
        synchronized (gate) {
            return waiting;
        }
    }

    private MockResponse answer(RecordedRequest request) throws InterruptedException {
        String[] bucketKey = bucketAndKey(request);
        if (bucketKey == null) {
            return error(400, "InvalidRequest", "no bucket and key in " + request.getRequestLine(), "");
        }
        String id = bucketKey[0] + "/" + bucketKey[1];
        switch (request.getMethod()) {
            case "PUT":
                waitWhileHeld();
                byte[] body = request.getBody().readByteArray();
                if (isAwsChunked(request)) {
                    try {
                        body = decodeChunks(body);
                    } catch (IOException e) {
                        return error(400, "IncompleteBody", e.getMessage(), bucketKey[1]);
                    }
                }
                objects.put(id, body);
                String callback = request.getHeader("x-oss-callback");
                return callback == null ? headers(new MockResponse().setResponseCode(200), body)
                        : callBack(callback, request.getHeader("x-oss-callback-var"), bucketKey, body);
            case "GET":
            case "HEAD":
                if ("GET".equals(request.getMethod())) {
                    waitWhileHeld();
                }
                byte[] content = objects.get(id);
                if (content == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.", bucketKey[1]);
                }
                MockResponse response = headers(new MockResponse(), content);
                long[] range = range(request.getHeader("Range"), content.length);
                if (range != null && range[0] >= content.length && ossRangeBehaviour(request)) {
                    range = null;
                } else if (range != null && range[0] >= content.length) {
                    return error(416, "InvalidRange", "The requested range is not satisfiable", bucketKey[1])
                            .setHeader("Content-Range", "bytes */" + content.length);
                }
                Buffer out = new Buffer();
                if (range == null) {
                    out.write(content);
                    response.setResponseCode(200);
                } else {
                    out.write(content, (int) range[0], (int) (range[1] - range[0] + 1));
                    response.setResponseCode(206).setHeader("Content-Range",
                            "bytes " + range[0] + "-" + range[1] + "/" + content.length);
                }
                if ("HEAD".equals(request.getMethod())) {
                    return response.setHeader("Content-Length", out.size());
                }
                return response.setBody(out);
            default:
                return error(405, "MethodNotAllowed", request.getMethod() + " is not supported", bucketKey[1]);
        }
    }

    /** Posts the callback body of a stored object to its callback URL and answers with the reply. */
    private MockResponse callBack(String callback, String vars, String[] bucketKey, byte[] content) {
        JSONObject param = JSON.parseObject(ByteString.decodeBase64(callback).utf8());
        JSONObject values = vars == null ? new JSONObject() : JSON.parseObject(ByteString.decodeBase64(vars).utf8());
        values.put("bucket", bucketKey[0]);
        values.put("object", bucketKey[1]);
        values.put("mimeType", "application/octet-stream");
        values.put("size", content.length);
        values.put("etag", ByteString.of(content).md5().hex().toUpperCase());
        boolean json = "application/json".equals(param.getString("callbackBodyType"));
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(param.getString("callbackBody"));
        StringBuffer body = new StringBuffer();
        while (m.find()) {
            Object value = values.get(m.group(1));
            String text = value == null ? "" : value.toString();
            m.appendReplacement(body, Matcher.quoteReplacement(
                    json && !(value instanceof Number) ? JSON.toJSONString(text) : text));
        }
        m.appendTail(body);
        Request post = new Request.Builder().url(param.getString("callbackUrl")).post(RequestBody.create(
                MediaType.get(json ? "application/json" : "application/x-www-form-urlencoded"), body.toString())).build();
        try (Response reply = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build().newCall(post).execute()) {
            if (reply.code() != 200) {
                return error(203, "CallbackFailed", "callback answered " + reply.code(), bucketKey[1]);
            }
            return headers(new MockResponse().setResponseCode(200), content)
                    .setHeader("Content-Type", "application/json").setBody(reply.body().string());
        } catch (IOException e) {
            return error(203, "CallbackFailed", "callback failed: " + e.getMessage(), bucketKey[1]);
        }
    }

    private void waitWhileHeld() throws InterruptedException {
        synchronized (gate) {
            waiting++;
            try {
                while (held) {
                    gate.wait();
                }
            } finally {
                waiting--;
            }
        }
    }

    /** {bucket, key} from the request target and its Host header; null when either is missing. */
    private String[] bucketAndKey(RecordedRequest request) {
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = target.startsWith("/") ? HttpUrl.parse("http://" + request.getHeader("Host") + target)
                : HttpUrl.parse(target); // absolute form: sent to this server as a proxy
        if (url == null) {
            return null;
        }
        String path = url.encodedPath().substring(1);
        String host = url.host();
        String bucket;
        String key;
        if (host.equals("localhost") || Character.isDigit(host.charAt(host.length() - 1)) || host.contains(":")) {
            int slash = path.indexOf('/');
            if (slash <= 0) {
                return null;
            }
            bucket = path.substring(0, slash);
            key = path.substring(slash + 1);
        } else {
            bucket = host.substring(0, host.indexOf('.') > 0 ? host.indexOf('.') : host.length());
            key = path;
        }
        key = HttpUrl.parse("http://k/" + key).pathSegments().stream()
                .reduce((a, b) -> a + "/" + b).orElse("");
        return key.isEmpty() ? null : new String[] {bucket, key};
    }

    /** OSS, unlike S3, answers a range past the end with the whole object (200) unless asked not to. */
    private static boolean ossRangeBehaviour(RecordedRequest request) {
        String agent = request.getHeader("User-Agent");
        return agent != null && agent.contains("aliyun-sdk-android")
                && !"standard".equals(request.getHeader("x-oss-range-behavior"));
    }

    private static boolean isAwsChunked(RecordedRequest request) {
        String encoding = request.getHeader("Content-Encoding");
        String sha = request.getHeader("x-amz-content-sha256");
        return encoding != null && encoding.contains("aws-chunked")
                || sha != null && sha.startsWith("STREAMING-");
    }

    /** Joins the data of "SIZE;chunk-signature=...\r\nDATA\r\n" chunks, up to the empty one. */
    private static byte[] decodeChunks(byte[] body) throws IOException {
        Buffer in = new Buffer().write(body);
        Buffer out = new Buffer();
        while (true) {
            String line = in.readUtf8LineStrict();
            int semicolon = line.indexOf(';');
            long size = Long.parseLong((semicolon < 0 ? line : line.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                return out.readByteArray();
            }
            if (in.size() < size + 2) {
                throw new EOFException("chunk shorter than " + size);
            }
            out.write(in, size);
            in.readUtf8LineStrict();
        }
    }

    /** {first, last} of a "bytes=FIRST-[LAST]" header, last capped at the end; null for none. */
    private static long[] range(String header, long length) {
        if (header == null || !header.startsWith("bytes=")) {
            return null;
        }
        String[] parts = header.substring("bytes=".length()).split("-", -1);
        long first = Long.parseLong(parts[0].trim());
        long last = parts.length > 1 && !parts[1].trim().isEmpty() ? Long.parseLong(parts[1].trim()) : length - 1;
        return new long[] {first, Math.min(last, length - 1)};
    }

    private MockResponse headers(MockResponse response, byte[] content) {
        String requestId = "standin-" + requestIds.incrementAndGet();
        return response
                .setHeader("ETag", "\"" + ByteString.of(content).md5().hex() + "\"")
                .setHeader("Content-Type", "application/octet-stream")
                .setHeader("Last-Modified", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)))
                .setHeader("Accept-Ranges", "bytes")
                .setHeader("x-oss-request-id", requestId)
                .setHeader("x-amz-request-id", requestId);
    }

    private MockResponse error(int status, String code, String message, String key) {
        String requestId = "standin-" + requestIds.incrementAndGet();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message><Key>" + key
                + "</Key><RequestId>" + requestId + "</RequestId><HostId>standin</HostId></Error>";
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/xml")
                .setHeader("x-oss-request-id", requestId)
                .setHeader("x-amz-request-id", requestId)
                .setBody(xml);
    }
}
