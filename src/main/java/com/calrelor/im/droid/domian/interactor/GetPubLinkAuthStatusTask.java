/*
 * Queries the server for the authorization status of a public link and reports it as an Integer.
 * ApiModel packages the request from the url, json and getUUID(), and the CallbackAdapter parses
 * the reply with a JSONObject data part.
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

public class GetPubLinkAuthStatusTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Integer>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity<JSONObject> model = JSON.parseObject(response.body().string(), new TypeReference<BaseEntity<JSONObject>>() {
                });
                if (model != null && model.isSuccessful()) {
                    // getInteger converts the status field, so "3" or 3 both give 3. An absent
                    // field gives null, which still goes to onSuccess.
                    Integer status = model.getData().getInteger("status");
                    getUseCaseCallback().onSuccess(new UseCaseResponse(status));
                } else {
                    // A failed reply passes the server's msg to onError.
                    getUseCaseCallback().onError(model.getMsg());
                }
            }
        });
    }
}
