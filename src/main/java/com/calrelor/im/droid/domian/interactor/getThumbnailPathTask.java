/*
 * Fetches a file thumbnail list from the server as an asynchronous use case. It builds an API
 * package from the request URL, the request JSON and a UUID, and sends it through the shared
 * ApiModel. It then passes the "fileThumbnails" array from the response data to the use case
 * callback, or passes the server message to onError.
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

public class getThumbnailPathTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<JSONArray>> {
    @Override
    public void executeUseCase(final UseCaseRequest<Map<String, Object>> request) {
        ApiModel model = ApiModel.getInstance();
        ApiPackage package_ = model.createApiPackage(request.getUrl(), getUUID(), request.getJson());
        ApiModel.getInstance().newCall(package_.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                // The TypeReference keeps the generic argument, so getData returns a JSONObject
                // and not an untyped map.
                BaseEntity<JSONObject> entity =
                        JSON.parseObject(response.body().string(),
                                new TypeReference<BaseEntity<JSONObject>>() {
                                });
                JSONObject data = entity.getData();
                // If the data has no "fileThumbnails" key, the array stays null, and the check
                // below sends the call to onError.
                JSONArray fileThumbnails = data != null ? (JSONArray) data.get("fileThumbnails") : null;

                // Success needs both the server's success flag and a non-null array. An empty
                // array still counts as success.
                if (entity != null && entity.isSuccessful() && fileThumbnails != null) {
                    getUseCaseCallback().onSuccess(
                            new UseCaseResponse<JSONArray>(fileThumbnails));
                } else {
                    getUseCaseCallback().onError(entity.getMsg());
                }
            }

        });

    }
}
