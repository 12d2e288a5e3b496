/*
 * Fetches transfer settings from the server and turns the reply's data object into an OssConfig
 * for the use-case callback. Unlike the other tasks here, it uses a plain OkHttp Callback.
 * Transport failures in onFailure and read or parse failures in onResponse therefore both end in
 * onError.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.oss.OssConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileTransferConfigTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<OssConfig>> {
    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getUseCaseCallback().onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read once into a string because an OkHttp body can be consumed
                    // only once, and the string is parsed twice below.
                    String resultStr = response.body().string();
                    BaseEntity<JSONObject> model = JSON.parseObject(resultStr, new TypeReference<BaseEntity<JSONObject>>(){});
                    if (model.isSuccessful()) {
                        // The raw parse keeps data as a JSONObject whose inner map can be copied.
                        // The typed model serves only for the success flag and message.
                        JSONObject data = JSONObject.parseObject(resultStr).getJSONObject("data");
                        // OssConfig.BuildConfig also receives the value under objectKey, copied
                        // from fullName, so fullName "a/b.png" gives objectKey "a/b.png".
                        data.put("objectKey", data.get("fullName"));
                        OssConfig config = OssConfig.BuildConfig(new HashMap<String, Object>(data.getInnerMap()));
                        getUseCaseCallback().onSuccess(new UseCaseResponse(config));
                    } else {
                        getUseCaseCallback().onError(model.getMsg());
                    }
                } catch (IOException | RuntimeException exception) {
                    exception.printStackTrace();
                    getUseCaseCallback().onError(exception.getMessage());
                }
            }
        });
    }
}
