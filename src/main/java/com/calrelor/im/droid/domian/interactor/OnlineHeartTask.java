/*
 * Sends an online heartbeat to the server and reports as a Boolean whether it was accepted.
 * ApiModel builds the package from the url, json and getUUID(), and the CallbackAdapter reads the
 * reply.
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

public class OnlineHeartTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter(){
            @Override
            public void execute(Call call, Response response) throws Exception {
                String resultStr = response.body().string();
                BaseEntity result = JSON.parseObject(resultStr, BaseEntity.class);
                // Each parsed reply goes to onSuccess. A missing model or a failed flag yields
                // false, so this path never calls onError.
                getUseCaseCallback().onSuccess(new UseCaseResponse(result != null && result.isSuccessful()));
            }
        });
    }
}
