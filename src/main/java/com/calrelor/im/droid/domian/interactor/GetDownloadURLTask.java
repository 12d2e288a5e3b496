/*
 * Requests a download address from the server and delivers the reply's data string through the
 * use-case callback. ApiModel builds and sends the package from the url, json and getUUID(). The
 * CallbackAdapter decodes the body as a BaseEntity holding a String.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class GetDownloadURLTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<String>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity<String> model = JSON.parseObject(response.body().string(), new TypeReference<BaseEntity<String>>(){});
                if (model != null && model.isSuccessful()) {
                    String data = model.getData();
                    // The data string is passed on unchanged and can be null on a successful
                    // reply. A failed reply sends the server's msg to onError instead.
                    getUseCaseCallback().onSuccess(new UseCaseResponse(data));
                } else {
                    getUseCaseCallback().onError(model.getMsg());
                }
            }
        });
    }
}
