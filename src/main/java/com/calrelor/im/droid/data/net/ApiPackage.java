/*
 * Carries one request's URL, tag and either a JSON string or a form-field map, and turns them into
 * OkHttp Request objects on demand. The constructor chosen decides which payload is set: the JSON
 * builders read srcJson, while the form and multipart builders read formBodyParams. The tag is
 * attached to each built Request so callers can pick it out later. The callback is only stored for
 * callers to read back.
 */
package com.calrelor.im.droid.data.net;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 类说明 数据包封装
 */
public class ApiPackage {

    private String url;
    private String tag;
    private String srcJson;    //JSON字串
    private Callback callback;    //回调接口
    private Map<String, String> formBodyParams;

    public ApiPackage(String url, String tag, String srcJson) {
        this(url, tag);
        this.srcJson = srcJson;
    }

    public ApiPackage(String url, String tag, Map<String, String> formBodyParams) {
        this(url, tag);
        this.formBodyParams = formBodyParams;
    }

    public ApiPackage(String url, String tag) {
        this.url = url;
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 同步和异步请求方法  对应json传输数据方式进行封装处理
     */
    public Request jsonBuilder() {
        // A URL without an http or https prefix yields null instead of a request.
        if (!url.startsWith("http")) {
            return null;
        }
        MediaType jsonType = MediaType.parse("application/json");
        //初始化 Request.Builder
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(tag);
        // When JSON is present, the request is a POST of that body; with null or empty JSON it
        // falls back to the builder's default GET.
        return !TextUtils.isEmpty(srcJson) ?
                requestBuilder.post(RequestBody.create(jsonType, srcJson)).build() :
                requestBuilder.build();
    }

    /**
     * 同步和异步请求方法  对应json传输数据方式进行put请求封装处理
     */
    public Request jsonPutBuilder() {
        MediaType jsonType = MediaType.parse("application/json");
        //初始化 Request.Builder
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(tag);
        // Makes the same choice as jsonBuilder but uses PUT and has no scheme check, so a
        // malformed URL fails inside Request.Builder.url.
        return !TextUtils.isEmpty(srcJson) ?
                requestBuilder.put(RequestBody.create(jsonType, srcJson)).build() :
                requestBuilder.build();
    }


    /**
     * OkHttp3 表单传输 Post请求
     */
    public Request formBodyBuilder() {
        FormBody.Builder builder = new FormBody.Builder();
        // 追加表单信息
        if (formBodyParams.size() > 0) {
            for (String key : formBodyParams.keySet()) {
                // Map iteration order decides field order, so an ordered map of a=1 and b=2
                // encodes as "a=1&b=2".
                builder.add(key, formBodyParams.get(key));
            }
        }
        return new Request.Builder().url(url).tag(tag).post(builder.build()).build();
    }


    /**
     * OkHttp3 Get请求
     */
    public Request getBuilder() {
        return new Request.Builder().url(url).tag(tag).get().build();
    }

    /**
     * OkHttp3 文件上传() 根据路径
     */
    public Request upLoadBuilder(String[][] files, String tag) {
        MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
        // FORM sets the multipart/form-data content type that servers read file fields from.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);/*一定要设置这句*/
        // 追加表单信息
        if (formBodyParams.size() > 0) {
            for (String key : formBodyParams.keySet()) {
                builder.addFormDataPart(key, formBodyParams.get(key));
            }
        }
        for (int i = 0; i < files.length; i++) {
            File file = new File(files[i][1]);
            // Every part is labelled image/jpeg whatever the file holds, and form fields always
            // come before the files.
            builder.addFormDataPart(files[i][0], files[i][1],
                    RequestBody.create(MEDIA_TYPE, file));
        }
        return new Request.Builder().url(url).post(builder.build()).tag(tag).build();
    }


    /**
     * OkHttp3 文件上传(字节流) 根据文件字节流数据
     */
    public Request upLoadBuilder(String[] keyName, byte[][] bytes) {
        MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);/*一定要设置这句*/
        // 追加表单信息
        if (formBodyParams.size() > 0) {
            for (String key : formBodyParams.keySet()) {
                builder.addFormDataPart(key, formBodyParams.get(key));
            }
        }
        for (int i = 0; i < keyName.length; i++) {
            builder.addFormDataPart(keyName[i], keyName[i],
                    RequestBody.create(MEDIA_TYPE, bytes[i]));
        }
        return new Request.Builder().url(url).post(builder.build()).tag(tag).build();
    }
}
