/*
 * Sends a meeting control command to the server and reports as a Boolean whether the server
 * accepted it. The package is built from the url, json and getUUID() and sent through ApiModel,
 * and the CallbackAdapter reads the reply.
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
 * 会议控制
 */
public class MeetingControlTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(),
                getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity result = JSON.parseObject(response.body().string(), BaseEntity.class);
                // Only the success flag is kept. A parsed reply goes to onSuccess, with false for
                // a rejected command.
                getUseCaseCallback().onSuccess(new UseCaseResponse(result.isSuccessful()));
            }
        });
    }
}
