/*
 * Sends a collect request for a message and reports only whether the server accepted it, as a
 * Boolean.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.out.NimBaseMsg;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import okhttp3.Call;
import okhttp3.Response;

public class CollectionTask extends UseCase<UseCaseRequest<NimBaseMsg>, UseCaseResponse<Boolean>> {

    @Override
    public void executeUseCase(final UseCaseRequest<NimBaseMsg> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String result = response.body().string();
                // Parsed without a TypeReference because only the success flag is read, never the
                // data part.
                BaseEntity resp = JSON.parseObject(result, BaseEntity.class);
                // A server-side refusal still goes to onSuccess, as false; only transport failures
                // and thrown exceptions reach onError through CallbackAdapter.
                boolean isResult = false;
                if (resp != null && resp.isSuccessful()) {
                    isResult = true;
                }
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(isResult));
            }
        });
    }
}
