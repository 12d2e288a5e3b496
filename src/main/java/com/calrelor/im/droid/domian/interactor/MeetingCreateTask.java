/*
 * Asks the server to create a meeting and delivers the returned Meeting through the use-case
 * callback. Its request parameters are a String-to-String map, unlike the Object maps of the other
 * tasks here. ApiModel builds the package from the url, json and getUUID().
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.Meeting;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MeetingCreateTask extends UseCase<UseCaseRequest<Map<String, String>>, UseCaseResponse<Meeting>> {
    @Override
    public void executeUseCase(UseCaseRequest<Map<String, String>> requestValue) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValue.getUrl(), getUUID(), requestValue.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter(){
            @Override
            public void execute(Call call, Response response) throws Exception {
                // TypeReference keeps the generic type, so fastjson fills data as a Meeting rather
                // than a plain JSON object.
                BaseEntity<Meeting> meeting = JSON.parseObject(response.body().string(), new TypeReference<BaseEntity<Meeting>>(){});
                if (meeting.isSuccessful()) {
                    getUseCaseCallback().onSuccess(new UseCaseResponse(meeting.getData()));
                } else {
                    // A rejected request passes the server's msg to onError.
                    getUseCaseCallback().onError(meeting.getMsg());
                }
            }
        });
    }
}
