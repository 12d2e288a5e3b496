/*
 * Sends the update-check request and parses the reply into an Update. On success, it notifies the
 * React bridge and stores the Update in the repository before calling the caller's callback;
 * otherwise it reports the server's message or the exception's message.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.Info;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CheckForUpdatesTask extends UseCase<UseCaseRequest<Info>, UseCaseResponse<Update>> {
    @Override
    public void executeUseCase(final UseCaseRequest<Info> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        // A plain OkHttp Callback is used here instead of CallbackAdapter, so the try block below
        // does the work of sending thrown exceptions to onError.
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getUseCaseCallback().onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    // A non-null Update means success; setUpdate receives both the parsed object
                    // and the raw body text.
                    Update update = Update.parserUpdate(result);
                    if(null!=update){
                        IMDReactBridgeEvent.onEventApiBasicInfoChanged(update);
                        Source.imdRepository.setUpdate(update,result);
                        UseCaseResponse<Update> useCaseResponse = new UseCaseResponse<>(update);
                        getUseCaseCallback().onSuccess(useCaseResponse);
                    }else{
                        // When parserUpdate gives null, the same body is parsed again as a
                        // BaseEntity only to pass its msg to onError.
                        BaseEntity baseEntity = JSON.parseObject(result, new TypeReference<BaseEntity<Update>>() {
                        });
                        getUseCaseCallback().onError(baseEntity.getMsg());
                    }
                } catch (Exception e) {
                    // Any exception thrown above, from reading or parsing the body, becomes
                    // onError with its message, so each path ends in exactly one callback.
                    e.printStackTrace();
                    getUseCaseCallback().onError(e.getMessage());
                }
            }
        });
    }
}
