/*
 * Holds one process-wide OkHttp client that callers reach through getInstance and get, built on
 * first use. Each request sent through it gets persistent cookies and token, version and language
 * headers added at send time, then passes through a logger that hides the token line. ApiPackage
 * objects from the factory methods turn URLs and parameters into Request objects, which newCall
 * runs synchronously on the calling thread before handing the result to the given Callback.
 * setToken can be called at any time because the header interceptor reads the field on every
 * request.
 */
package com.calrelor.im.droid.data.net;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiModel {

    /**
     * Created eagerly; the client itself is built lazily in get.
     */
    private static final ApiModel apiModel = new ApiModel();
    private OkHttpClient okHttpClient;
    private String token;
    private PersistentCookieJar cookieJar;

    public static ApiModel getInstance() {
        return apiModel;
    }

    /**
     * Synchronized so that two threads racing on first use build only one client and one cookie
     * jar.
     */
    public synchronized OkHttpClient get() {
        if (okHttpClient == null) {
            okHttpClient = createApiClient().build();
        }
        return okHttpClient;
    }


    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Cancels queued and running calls on the shared dispatcher, including synchronous ones
     * started by newCall, whose callers then usually see onFailure.
     */
    public void cancelAll() {
        get().dispatcher().cancelAll();
    }

    private OkHttpClient.Builder createApiClient() {
        //设置cookie信息
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(AndroidKit.getContext()));
        OkHttpClient.Builder builder = createOkHttpClient().build().newBuilder();
        // The jar saves cookies through SharedPreferences, so cookies set by the server survive an
        // app restart.
        builder.cookieJar(cookieJar);
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder1 = request.newBuilder();
            // A null or empty token leaves the header out rather than sending it blank.
            if (!TextUtils.isEmpty(token)) {
                builder1.addHeader("token", token);
            }
            builder1.addHeader("version", AndroidKit.getVersionName());
            //手机语言配置信息
            builder1.addHeader("lang", Source.imdRepository.getLanguageAPIParam());
            // This interceptor is added before the logging one, so the logger sees the added
            // headers, including token, which is why MyLogger redacts that line.
            return chain.proceed(builder1.build());
        });
        //使用拦截器来监听接口
        HttpLoggingInterceptor httpLoggingInterceptor1 = new HttpLoggingInterceptor(new MyLogger());
        // Debuggable builds log full request and response bodies as well as headers; other builds log nothing.
        httpLoggingInterceptor1.setLevel((AndroidKit.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //添加到构建器中
        builder.addInterceptor(httpLoggingInterceptor1);
        // 自定义超时时间
        builder.connectTimeout(1, TimeUnit.MINUTES);
        // Connect, read and write each have their own one-minute limit, and these apply to uploads
        // as well.
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);

        return builder;
    }

    /**
     * The logging interceptor emits each header as "name: value", so a line starting with "token:"
     * is the auth header and is replaced before it reaches LogUtil. All other lines pass through
     * unchanged.
     */
    public final class MyLogger implements HttpLoggingInterceptor.Logger {

        @Override
        public void log(String message) {
            // 不把token写入日志
            if (message.startsWith("token:")) {
                message = "token: ██";
            }
            LogUtil.i("MyLogger", message);
        }

    }

    /**
     * Returns a fresh default builder, and createApiClient layers its settings onto it.
     */
    private OkHttpClient.Builder createOkHttpClient() {
        return new OkHttpClient.Builder();
    }

    /**
     * 自定义URL地址，tag
     */
    public ApiPackage createApiPackage(String url, String tag) {
        return new ApiPackage(url, tag);
    }

    /**
     * 自定义URL地址，tag，srcJSON参数信息
     */
    public ApiPackage createApiPackage(String url, String tag, String srcJson) {
        return new ApiPackage(url, tag, srcJson);
    }

    /**
     * 自定义URL地址，tag，Map key-value格式信息
     */
    public ApiPackage createApiPackage(String url, String tag, Map<String, String> params) {
        return new ApiPackage(url, tag, params);
    }

    /**
     * @param request  请求对象
     * @param callback 回调方法
     * @desc okhttp3 执行新的请求
     */
    public void newCall(Request request, final Callback callback) {
        // A null request, which jsonBuilder returns for a non-http URL, is dropped silently and
        // the callback never fires.
        if (request != null) {
            final Call call = get().newCall(request);
            try {
                // execute blocks the current thread, so this must run off the Android main thread,
                // and the callback runs on that same thread.
                Response response = call.execute();
                callback.onResponse(call, response);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException thrown by onResponse itself also lands here, so one call can
                // reach both onResponse and onFailure.
                callback.onFailure(call, e);
            }
        }

    }


}
