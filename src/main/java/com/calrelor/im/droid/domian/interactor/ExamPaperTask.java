/*
 * Fetches an exam paper and hands the whole parsed BaseEntity to the caller without checking
 * whether the server reported success.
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

public class ExamPaperTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<BaseEntity>> {

    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String result = response.body().string();
                BaseEntity resp = JSON.parseObject(result, BaseEntity.class);
                // Server-side failures therefore arrive through onSuccess, and callers test
                // isSuccessful themselves; only transport errors and thrown exceptions use
                // onError.
                getUseCaseCallback().onSuccess(new UseCaseResponse<>(resp));
            }
        });
    }
}
