/*
 * Fetches the calendar list from the server and then returns it to the caller. When both calendar
 * permissions are granted, it first mirrors the list into the device calendar. The JSON reply is
 * bound to BaseEntity<SyncCalendarList> through a TypeReference. On success the local write runs
 * synchronously inside this callback, before onSuccess, so the caller is not notified until
 * CheckAndAddCalendarAccount returns. A missing permission only skips the local step; the server
 * data is still reported as success.
 */
package com.calrelor.im.droid.domian.interactor;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.SyncCalendar;
import com.calrelor.im.droid.data.pojo.SyncCalendarList;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.utilities.CalendarUtils;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 同步日历数据
 */
public class SyncCalendarTask extends UseCase<UseCaseRequest<Map<String, Object>>, UseCaseResponse<SyncCalendarList>> {

    @Override
    public void executeUseCase(UseCaseRequest<Map<String, Object>> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String json = response.body().string();
                BaseEntity<SyncCalendarList> entity = JSON.parseObject(json, new TypeReference<BaseEntity<SyncCalendarList>>(){});
                if (entity != null && entity.isSuccessful()) {

                    // Requires data on a successful reply, because the calendar list is read here
                    // without a null check, before the permission test or the response are
                    // reached.
                    List<SyncCalendar> calendarsList = entity.getData().getCalendarList();

                    //当权限已打开
                    if(CalendarUtils.checkWritePermission() && CalendarUtils.checkReadPermission()) {
                        Context mContext = App.getInstance().getApplicationContext();
                        CalendarUtils.CheckAndAddCalendarAccount(mContext, calendarsList);
                    }

                    UseCaseResponse<SyncCalendarList> responseValues = new UseCaseResponse<>();
                    // The same SyncCalendarList that was just written to the device is returned.
                    // Nothing is filtered or copied, so the caller sees exactly what the server
                    // sent.
                    SyncCalendarList syncCalendarList = entity.getData();
                    responseValues.setData(syncCalendarList);
                    getUseCaseCallback().onSuccess(responseValues);
                } else {
                    getUseCaseCallback().onError(entity != null ? entity.getMsg() : json);
                }
            }
        });
    }

}
