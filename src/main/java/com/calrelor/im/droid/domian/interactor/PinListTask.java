/*
 * Fetches the pin list by posting the request map as JSON and hands the typed PinList back to the
 * caller. A TypeReference binds the generic data field to PinList instead of a raw JSON object.
 * Success is decided only by the envelope's own flag, not by whether data is present. Errors reach
 * onError with the server message, or with the raw body when nothing could be parsed.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.PinList;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 置顶列表信息同步
 */
public class PinListTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<PinList>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                // okhttp lets a response body be read only once, so the whole text is read here
                // and kept in json for both parsing and the error path.
                String json = response.body().string();
                BaseEntity<PinList> entity = JSON.parseObject(json, new TypeReference<BaseEntity<PinList>>(){});
                if (entity != null && entity.isSuccessful()) {
                    UseCaseResponse<PinList> responseValues = new UseCaseResponse<>();
                    // Data may be null even on a successful envelope; it is passed on unchanged,
                    // so callers must be ready for a null PinList.
                    PinList pinList = entity.getData();
                    responseValues.setData(pinList);
                    getUseCaseCallback().onSuccess(responseValues);
                } else {
                    getUseCaseCallback().onError(entity != null ? entity.getMsg() : json);
                }
            }
        });
    }

}
