/*
 * Posts a request built from a map of values and returns the reply's data part as a raw
 * JSONObject, for callers that read its fields themselves, or the server's msg on failure.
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

public class CommonTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<JSONObject>> {

    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String dataJson = response.body().string();
                // Keeping data as a JSONObject means no typed model is needed; a successful reply
                // with no data field passes null to onSuccess.
                BaseEntity<JSONObject> entity = JSON.parseObject(dataJson, new TypeReference<BaseEntity<JSONObject>>() {
                });
                if (entity != null && entity.isSuccessful()) {
                    JSONObject data = entity.getData();
                    getUseCaseCallback().onSuccess(new UseCaseResponse<>(data));
                } else {
                    // When isSuccessful is false, the callback receives the server's msg text, not
                    // the raw body.
                    getUseCaseCallback().onError(entity.getMsg());
                }
            }
        });
    }
}
