/*
 * Sends a pin request built from a NimPinMsg as JSON and reports whether the server accepted it.
 * Unlike the list and info tasks, this one does not send a rejected or unparsable reply to
 * onError. Such a reply arrives as onSuccess carrying false, so callers must check the Boolean
 * rather than wait for the error path.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.out.NimPinMsg;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import okhttp3.Call;
import okhttp3.Response;

public class PinTask extends UseCase<UseCaseRequest<NimPinMsg>, UseCaseResponse<Boolean>> {

    @Override
    public void executeUseCase(UseCaseRequest<NimPinMsg> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                // The raw BaseEntity class is enough here because only the success flag is read;
                // the data payload is ignored.
                BaseEntity entity = JSON.parseObject(json, BaseEntity.class);
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(entity != null && entity.isSuccessful()));
            }
        });
    }

}
