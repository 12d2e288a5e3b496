/*
 * Asks the server for a file permission value and hands it to the use-case callback as an Integer.
 * executeUseCase builds an ApiPackage from the request's url and json plus getUUID(), then sends
 * it through ApiModel. The reply is handled in a CallbackAdapter, which reports through
 * getUseCaseCallback() rather than returning a value.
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

public class FileAuthGetTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Integer>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity<JSONObject> model = JSON.parseObject(response.body().string(), new TypeReference<BaseEntity<JSONObject>>() {
                });
                JSONObject json = model != null ? model.getData() : null;
                // Each missing piece goes to onError: no parsed model, a failed flag, no data, or
                // no auth key. The cast needs auth parsed as a JSON integer, so data {"auth": 2}
                // yields 2.
                if (model != null && model.isSuccessful() && json != null && json.get("auth") != null) {
                    getUseCaseCallback().onSuccess(new UseCaseResponse((Integer) json.get("auth")));
                } else {
                    getUseCaseCallback().onError("");
                }
            }
        });
    }
}
