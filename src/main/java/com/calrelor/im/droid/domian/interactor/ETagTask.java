/*
 * Asks the server for an ETag and returns only the string stored under the etag key of the reply's
 * data part.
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

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ETagTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<String>> {
    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        // Network errors and exceptions thrown inside execute reach onError through
        // CallbackAdapter, not through this body.
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String dataJson = response.body().string();
                BaseEntity<JSONObject> entity = JSON.parseObject(dataJson, new TypeReference<BaseEntity<JSONObject>>() {
                });
                if (entity != null && entity.isSuccessful()) {
                    JSONObject data = entity.getData();
                    // getString returns the value as text; a data object without an etag key
                    // yields null, which is still passed to onSuccess.
                    String value = data.getString("etag");
                    getUseCaseCallback().onSuccess(new UseCaseResponse<>(value));
                } else {
                    getUseCaseCallback().onError(entity.getMsg());
                }
            }
        });
    }
}
