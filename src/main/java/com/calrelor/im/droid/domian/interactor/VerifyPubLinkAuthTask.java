/*
 * Runs the publish-link approval request: it posts the request's JSON to its URL through ApiModel,
 * parses the response body as a BaseEntity, and reports only a boolean outcome to the use-case
 * callback.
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

public class VerifyPubLinkAuthTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {
    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> requestValues) {
        final ApiPackage ap = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(ap.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(final Call call, final Response response) throws Exception {
                final BaseEntity entity = JSON.parseObject(response.body().string(), BaseEntity.class);
                // A body that parses to null counts as failure, so the callback receives false
                // rather than an error.
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(entity != null && entity.isSuccessful()));
            }
        });
    }
}
