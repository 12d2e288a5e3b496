/*
 * Fetches a member list from the server and reduces it to a list of id strings for the use-case
 * callback. ApiModel sends the package built from the url, json and getUUID(). The CallbackAdapter
 * then reads memberList out of the reply's data object.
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

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MemberIdsTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<ArrayList<String>>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String resultStr = response.body().string();
                BaseEntity<JSONObject> model = JSON.parseObject(resultStr, new TypeReference<BaseEntity<JSONObject>>() {
                });
                if (model != null && model.isSuccessful()) {
                    // The cast requires memberList to be a JSON array; a reply without memberList
                    // gives null here.
                    JSONArray members = (JSONArray) model.getData().get("memberList");
                    ArrayList ids = new ArrayList();
                    // A missing list yields an empty ArrayList on onSuccess, not an error.
                    if (members != null) {
                        for (int i = 0; i < members.size(); i++) {
                            // getString turns each element into text, so ["u1", 7] becomes ["u1",
                            // "7"], with order kept.
                            ids.add(members.getString(i));
                        }
                    }
                    getUseCaseCallback().onSuccess(new UseCaseResponse(ids));
                } else {
                    // A failed reply passes the server's msg to onError.
                    getUseCaseCallback().onError(model.getMsg());
                }
            }
        });
    }
}
