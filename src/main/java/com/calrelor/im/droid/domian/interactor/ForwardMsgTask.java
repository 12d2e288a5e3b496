/*
 * Asks the server to forward a message and reports the outcome as a Boolean. The request is built
 * from the url, json and getUUID() and sent through ApiModel, and the CallbackAdapter turns the
 * reply into the result.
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

public class ForwardMsgTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>>{
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity result = JSON.parseObject(response.body().string(), BaseEntity.class);
                // Each parsed reply reaches onSuccess. A missing model or a rejected request
                // yields false rather than an onError call.
                getUseCaseCallback().onSuccess(new UseCaseResponse(result != null && result.isSuccessful()));
            }
        });
    }
}
