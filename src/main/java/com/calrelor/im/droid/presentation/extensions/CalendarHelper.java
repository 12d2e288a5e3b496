/*
 * Turns calendar system notifications, which arrive as JSON text, into bridge events, and pulls
 * calendar and event data through the shared use-case handler. onSystemNotificationCalendar parses
 * the content once and, when "type" is 2002, picks a branch by the "id" field. Only an id of 5
 * both raises a bridge event and starts UpdateCalendarOrEventTask. SyncCalendarTask runs only
 * while the stored calendar-sync setting equals CalendarSync.OPEN. On success it hands the
 * returned calendar list to SyncEventTask, so events are always fetched after calendars.
 */
package com.calrelor.im.droid.presentation.extensions;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.SyncCalendar;
import com.calrelor.im.droid.data.pojo.SyncCalendarList;
import com.calrelor.im.droid.data.pojo.SyncEventList;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.EventListTask;
import com.calrelor.im.droid.domian.interactor.SyncCalendarTask;
import com.calrelor.im.droid.domian.interactor.UpdateCalendarOrEventTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.extensions.enums.CalendarSync;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.jsbridge.NotificationHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.List;

public class CalendarHelper {

    public static void onSystemNotificationCalendar(String content, Context context){
        try {
            // A missing "type" or "id" reads as 0 through getIntValue, so such a message matches
            // no branch. Each branch also checks obj for null before reading any field.
            JSONObject obj = JSONObject.parseObject(content);
            if (obj != null && obj.getIntValue("type") == 2002 && obj.getIntValue("id") == 2){//同步更新日历列表
                IMDReactBridgeEvent.onIMDChangeCalendarList();
            }else  if (obj != null && obj.getIntValue("type") == 2002 && obj.getIntValue("id") == 3){//同步更新日程列表
                IMDReactBridgeEvent.onIMDChangeCalendarEventList();
            }else if (obj != null && obj.getIntValue("type") == 2002 && obj.getIntValue("id") == 5){//日程更新
                IMDReactBridgeEvent.onEventChangedAsyncNative(obj);
                UpdateCalendarOrEventTask(obj);//拉取日程更新数据，保存到数据库
            }else if (obj != null && obj.getIntValue("type") == 2002 && obj.getIntValue("id") == 1){//	日程提醒的系统通知
                // A reminder shows a local notification only when "eventTitle" is present. Its
                // text is the calendar_event_notify string, a space, and the title.
                NotificationHelper notificationHelper = new NotificationHelper(context);
                String eventTitle = obj.getString("eventTitle");
                if (eventTitle != null){
                    notificationHelper.activeCallingNotification(true, AndroidKit.getString(R.string.calendar_event_notify)+" "+eventTitle);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged, so no bridge event fires and no task starts for that
            // content.
            LogUtil.e("demo", e.getMessage());
        }
    }
    /**拉取日历列表数据*/
    public  static void SyncCalendarTask(){
        // When the setting is anything but OPEN, nothing runs: neither calendars nor events are
        // pulled.
        int calendarSync = Source.imdRepository.getCalendarSync();

        if (CalendarSync.OPEN.getValue() == calendarSync){
            UseCaseHandler.getInstance().execute(new SyncCalendarTask(), UseCaseRequestFactory.buildSyncCalendar(),new UseCase.UseCaseCallback<UseCaseResponse<SyncCalendarList>>(){
                @Override
                public void onSuccess(UseCaseResponse<SyncCalendarList> response) {
                    SyncCalendarList data = response.getData();
                    // Event sync is chained here, so it starts only after the calendar list has
                    // come back.
                    SyncEventTask(data.getCalendarList());
                }

                // A failed calendar pull ends the chain silently, and SyncEventTask is not called.
                @Override
                public void onError(String message) {
                }
            });
        }
    }

    /**拉取日程列表数据*/
    public  static void SyncEventTask(List<SyncCalendar> calendarList){
        // The request is built from the calendar list, so the events fetched are those of the
        // calendars just returned.
        UseCaseHandler.getInstance().execute(new EventListTask(), UseCaseRequestFactory.buildSyncEventList(calendarList),new UseCase.UseCaseCallback<UseCaseResponse<SyncEventList>>(){
            @Override
            public void onSuccess(UseCaseResponse<SyncEventList> response) {

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public static void UpdateCalendarOrEventTask(JSONObject obj){
        // The notification JSON goes in through the task constructor rather than the request. With
        // no callback given, this class does not observe whether the update succeeds.
        UseCaseHandler.getInstance().execute(new UpdateCalendarOrEventTask(obj), null,null);
    }


}
