/*
 * Posts the request map as JSON to the request URL and signals success through onSuccess with
 * true. Any failure goes to onError, carrying the server message or, when nothing parsed, the raw
 * body. Unlike the tasks that report false through onSuccess, this one never delivers false, so
 * the Boolean is only a completion marker. Any data in the reply is not read.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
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
 * 超链接获取
 */
public class UrlTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                BaseEntity entity = JSON.parseObject(json, BaseEntity.class);
                if (entity != null && entity.isSuccessful()) {
                    // The result is always true on this branch. A caller learns of failure only
                    // through onError, never through the Boolean.
                    getUseCaseCallback().onSuccess(new UseCaseResponse<>(true));
                } else {
                    getUseCaseCallback().onError(entity != null ? entity.getMsg() : json);
                }
            }
        });
    }

}
