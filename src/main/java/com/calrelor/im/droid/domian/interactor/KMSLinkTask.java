/*
 * Sends a link request to the server and hands the reply's data object to the use-case callback
 * without reading any of its fields. ApiModel builds and sends the package from the url, json and
 * getUUID(). The CallbackAdapter decodes the body as a BaseEntity with JSONObject data.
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

public class KMSLinkTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<JSONObject>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity<JSONObject> model = JSON.parseObject(response.body().string(), new TypeReference<BaseEntity<JSONObject>>(){});
                if (model != null && model.isSuccessful()) {
                    // The whole data object is passed on, so callers pick the fields they need; it
                    // may be null on a successful reply.
                    JSONObject jsonObject = model.getData();
                    getUseCaseCallback().onSuccess(new UseCaseResponse(jsonObject));
                } else {
                    getUseCaseCallback().onError(model.getMsg());
                }
            }
        });
    }
}
