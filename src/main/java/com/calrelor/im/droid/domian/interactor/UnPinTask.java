/*
 * Posts the request map as JSON and reports through onSuccess whether the server accepted it. This
 * mirrors PinTask, but its input is a plain map instead of a NimPinMsg. A rejected reply is not
 * routed to onError, so callers must inspect the Boolean; false also covers a body that parses to
 * no entity.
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

public class UnPinTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                BaseEntity entity = JSON.parseObject(json, BaseEntity.class);
                // false here carries no message, so the server's explanation for a rejected
                // request is not passed on to the caller.
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(entity != null && entity.isSuccessful()));
            }
        });
    }

}
