/*
 * Asks the server about a file node and reports as a Boolean whether it is marked as collected.
 * ApiModel sends the package built from the url, json and getUUID(). The CallbackAdapter reads
 * baseFiles from the reply's data object.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

public class NodeCollectStateTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Boolean>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                BaseEntity<JSONObject> model = JSON.parseObject(response.body().string(), new TypeReference<BaseEntity<JSONObject>>(){});
                // Parsing happens before this try, so its exceptions leave execute. Only errors
                // from reading the fields are caught here.
                try {
                    if (model != null && model.isSuccessful()) {
                        JSONArray files = (JSONArray) model.getData().get("baseFiles");
                        // Only the first entry counts, so baseFiles [{collect: true}, {collect:
                        // false}] gives true. A missing collect key gives null on onSuccess.
                        Boolean isCollected = (Boolean)((JSONObject) files.get(0)).get("collect");
                        getUseCaseCallback().onSuccess(new UseCaseResponse(isCollected));
                    } else {
                        getUseCaseCallback().onError(model.getMsg());
                    }
                } catch (Exception e) {
                    // An empty baseFiles, a missing data object or a wrong field type lands here
                    // as onError with the exception message.
                    getUseCaseCallback().onError(e.getMessage());
                }
            }
        });
    }
}
