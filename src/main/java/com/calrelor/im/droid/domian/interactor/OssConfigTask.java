/*
 * Requests OSS configuration from the server and returns it as an OssConfig through the use-case
 * callback. The response body is parsed twice. First it becomes a BaseEntity<OssConfig>, which
 * supplies the success flag and the base fields. Then the raw "data" object is read again to copy
 * five values whose server names differ from the config properties: fullName becomes objectKey,
 * and id becomes the access key id. Transport errors, server errors and parse errors all end in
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OssConfigTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<OssConfig>> {

    public OssConfigTask() {

    }

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> config) {
        // The request body is the request's JSON, sent through jsonBuilder.
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(config.getUrl(), getUUID(), config.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getUseCaseCallback().onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseString = response.body().string();
                    BaseEntity<OssConfig> entity = JSON.parseObject(responseString, new TypeReference<BaseEntity<OssConfig>>() {
                    });
                    // A null entity, a missing "data" object or a null getData() throws a
                    // RuntimeException. That exception is caught below and reported with onError.
                    if (entity.isSuccessful()) {
                        JSONObject jsonObject = JSONObject.parseObject(responseString).getJSONObject("data");

                        //参数解析

                        //token
                        String token = jsonObject.getString("token");
                        //objectKey
                        String objectKey = jsonObject.getString("fullName");
                        //accessKeyId
                        String accessKeyId = jsonObject.getString("id");
                        //accessKeySecret : secret
                        String accessKeySecret = jsonObject.getString("secret");
                        //endPoint : endpointUrl
                        String endPoint = jsonObject.getString("endpointUrl");

                        entity.getData().setSecurityToken(token);
                        entity.getData().setObjectKey(objectKey);
                        entity.getData().setOssAccessKeyId(accessKeyId);
                        entity.getData().setOssAccessKeySecret(accessKeySecret);
                        entity.getData().setOssEndPoint(endPoint);

                        // The same OssConfig instance that came from the first parse is returned,
                        // now carrying the credentials and endpoint.
                        UseCaseResponse<OssConfig> response1 = new UseCaseResponse<>(entity.getData());
                        getUseCaseCallback().onSuccess(response1);
                    } else {
                        getUseCaseCallback().onError(entity.getMsg());
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    getUseCaseCallback().onError(e.getMessage());
                }
            }
        });
    }

}
