/*
 * Posts an Info request as JSON through ApiModel and returns the server's Update payload through
 * the use-case callback. The reply is parsed into BaseEntity<Update>, and its success flag decides
 * between onSuccess and onError with the server message.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.Info;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OssUploadTask extends UseCase<UseCaseRequest<Info>, UseCaseResponse<Update>>{

    public OssUploadTask() {}

    @Override
    public void executeUseCase(UseCaseRequest<Info> config) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(config.getUrl(), getUUID(), config.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getUseCaseCallback().onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseString = response.body().string();
                    BaseEntity<Update> entity = JSON.parseObject(responseString, new TypeReference<BaseEntity<Update>>(){});
                    // An empty or unparsable-to-null body is reported as the fixed error "empty
                    // response".
                    if (entity == null) {
                        getUseCaseCallback().onError("empty response");
                    } else if (entity.isSuccessful()) {
                        // getData() is passed on unchanged, even when it is null on a successful
                        // reply.
                        UseCaseResponse<Update> response1 = new UseCaseResponse<>(entity.getData());
                        getUseCaseCallback().onSuccess(response1);
                    } else {
                        getUseCaseCallback().onError(entity.getMsg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    getUseCaseCallback().onError(e.getMessage());
                }
            }
        });
    }
}
