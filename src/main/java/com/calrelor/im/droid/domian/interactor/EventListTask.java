/*
 * Fetches the server's event list, copies the events into the device calendar when the app may
 * write to it, stores the sync time and returns the whole list. On failure, it reports the
 * server's msg or the raw body.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.SyncEvent;
import com.calrelor.im.droid.data.pojo.SyncEventList;
import com.calrelor.im.droid.data.pojo.out.NimSyncEvent;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.utilities.CalendarUtils;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EventListTask extends UseCase<UseCaseRequest<NimSyncEvent>, UseCaseResponse<SyncEventList>> {

    @Override
    public void executeUseCase(final UseCaseRequest<NimSyncEvent> requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getJson());

        // The calendar write runs inside execute, so an exception from it goes to onError via
        // CallbackAdapter, and onSuccess is not called.
        ApiModel.getInstance().newCall(apiPackage.jsonBuilder(), new CallbackAdapter() {
            @Override
            public void execute(Call call, Response response) throws Exception {
                String result = response.body().string();
                BaseEntity resp = JSON.parseObject(result, new TypeReference<BaseEntity<SyncEventList>>() {
                });
                if(resp!=null&&resp.isSuccessful()){
                    SyncEventList data = (SyncEventList)resp.getData();
                    // The event list is pulled out only for the calendar copy; the response below
                    // carries the whole SyncEventList.
                    List<SyncEvent> events = data.getEventList();
                    // Without write permission, the calendar copy is skipped, but the sync time is
                    // still stored and the caller still gets the events.
                    if (CalendarUtils.checkWritePermission()) {
                        CalendarUtils.SyncAllEvent(App.getInstance().getApplicationContext(), events);
                    }
                    // sync event time
                    Source.imdRepository.setField("field_last_sync_event", TimeUtil.currentTimeMillis());

                    UseCaseResponse<SyncEventList> useCaseResponse = new UseCaseResponse<>();
                    useCaseResponse.setData((SyncEventList)resp.getData());
                    getUseCaseCallback().onSuccess(useCaseResponse);
                }else {
                    // A reply that could not be parsed reports the raw body; one the server marked
                    // unsuccessful reports its msg.
                    getUseCaseCallback().onError(resp!=null?resp.getMsg():result);
                }
            }
        });
    }
}
