/*
 * Requests a list of collected items and returns the server's data part as a CollectList, or the
 * server's message or raw body on failure.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.CollectList;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CollectionListTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<CollectList>> {

    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        // CallbackAdapter sends network failures and any exception thrown from execute to onError,
        // so this body only handles a reply that arrived.
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String result = response.body().string();
                // The TypeReference keeps the generic type, so fastjson builds the data part as a
                // CollectList, which the cast below relies on.
                BaseEntity resp = JSON.parseObject(result, new TypeReference<BaseEntity<CollectList>>() {
                });
                if (resp != null && resp.isSuccessful()) {
                    UseCaseResponse<CollectList> useCaseResponse = new UseCaseResponse<>();
                    useCaseResponse.setData((CollectList) resp.getData());
                    getUseCaseCallback().onSuccess(useCaseResponse);
                } else {
                    // If the body could not be parsed into an entity at all, the raw body text is
                    // reported in place of a server message.
                    getUseCaseCallback().onError(resp != null ? resp.getMsg() : result);
                }
            }
        });
    }
}
