/*
 * Posts the request map as a JSON body to the request's URL and reports whether the server
 * returned any pin data. The reply is parsed into a BaseEntity whose data is left as a raw
 * JSONObject. A successful envelope always goes to onSuccess, carrying true or false. A failed
 * envelope goes to onError, and so does a body that parses to no entity.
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

/**
 * 置顶信息检测
 */
public class PinInfoTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                BaseEntity<JSONObject> entity = JSON.parseObject(json, new TypeReference<BaseEntity<JSONObject>>(){});
                if (entity != null && entity.isSuccessful()) {
                    // A successful call whose data field is null or missing still counts as
                    // success but reports false. Any non-null object reports true, even an empty
                    // one.
                    getUseCaseCallback().onSuccess(new UseCaseResponse<>(entity.getData() != null));
                } else {
                    // When parsing yields no entity there is no server message, so the raw body
                    // text is forwarded instead and the caller still sees what came back.
                    getUseCaseCallback().onError(entity != null ? entity.getMsg() : json);
                }
            }
        });
    }

}
