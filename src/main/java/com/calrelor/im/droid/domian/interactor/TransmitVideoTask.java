/*
 * Posts the request map as JSON to the request URL and reports the outcome only as a Boolean
 * through onSuccess. A refusal and a body that parses to nothing both become false. Any server
 * message or data in the reply is discarded, so callers needing a reason for failure get none from
 * this task.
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

public class TransmitVideoTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                // Only the envelope's success flag matters here, so the untyped BaseEntity class
                // is used and no TypeReference is needed.
                BaseEntity entity = JSON.parseObject(json, BaseEntity.class);
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(entity != null && entity.isSuccessful()));
            }
        });
    }

}
