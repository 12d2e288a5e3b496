/*
 * Fetches team settings and applies the returned defaultWatermark to the Team obtained from
 * Source.imdRepository, then returns that Team. No new Team is built: the repository's object is
 * modified and passed on. The reply is parsed as a BaseEntity of raw JSONObject, and
 * defaultWatermark is the only key read; any other keys in the data are ignored. Failures reach
 * onError with the server message or the raw body.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TeamInfoTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<Team>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                BaseEntity<JSONObject> entity = JSON.parseObject(json, new TypeReference<BaseEntity<JSONObject>>(){});
                if (entity != null && entity.isSuccessful()) {
                    // A successful reply must include a data object, since it is used on the next
                    // lines without a null check.
                    JSONObject data = entity.getData();

                    Team team = Source.imdRepository.getTeam();
                    // getInteger yields null when defaultWatermark is absent, so a missing key
                    // passes null into setDefaultWatermark.
                    team.setDefaultWatermark(data.getInteger("defaultWatermark"));

                    getUseCaseCallback().onSuccess(new UseCaseResponse<>(team));
                } else {
                    getUseCaseCallback().onError(entity != null ? entity.getMsg() : json);
                }
            }
        });
    }

}
