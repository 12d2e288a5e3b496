/*
 * Applies a calendar or event change, stored as a JSONObject at construction, to the device
 * calendar. executeUseCase ignores its request argument and works only from that stored object. It
 * reads opeType, stops when calendar sync is switched off, and then sends the optional
 * calendarInfo and eventInfo sections to updateCalendar and updateEvent with the matching
 * CalendarOpt. Both helpers return without effect unless write permission is granted. No use-case
 * callback is invoked anywhere, so callers get no completion signal.
 */
package com.calrelor.im.droid.domian.interactor;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.CalendarInfo;
import com.calrelor.im.droid.data.pojo.EventInfo;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.enums.CalendarOpt;
import com.calrelor.im.droid.presentation.extensions.enums.CalendarSync;
import com.calrelor.im.droid.presentation.utilities.CalendarUtils;

import java.util.List;

public class UpdateCalendarOrEventTask extends UseCase<UseCaseRequest<JSONObject>, UseCaseResponse<Boolean>> {
    /**
     * The payload must be non-null and contain opeType, because executeUseCase reads that field
     * before any other check.
     */
    private JSONObject obj;

    public UpdateCalendarOrEventTask(JSONObject obj){
        this.obj = obj;
    }

    @Override
    public void executeUseCase(UseCaseRequest<JSONObject> requestValues) {
        // getInteger returns an Integer that is unboxed into int, so a missing opeType throws
        // here. Because it is read before the sync check, that happens even when sync is closed.
        int opeType = obj.getInteger("opeType"); //操作类型
        // With sync closed, neither calendars nor events are touched, whatever the payload
        // contains.
        if(Source.imdRepository.getCalendarSync() == CalendarSync.CLOSE.getValue()) return;
        //若存在，则同步更新日历
        if(obj.containsKey("calendarInfo")) {
            JSONObject json = obj.getJSONObject("calendarInfo");
            // A key that is present but holds null is skipped, so containsKey alone is not enough
            // to trigger an update.
            if(json != null) {
                CalendarInfo calendarinfo = json.toJavaObject(CalendarInfo.class);
                updateCalendar(calendarinfo, CalendarOpt.getCalendarOpt(opeType));
            }
        }

        //若存在，则同步更新日程
        if(obj.containsKey("eventInfo")) {
            JSONObject json = obj.getJSONObject("eventInfo");
            // Only event objects with more than four keys are converted; smaller or empty event
            // objects are skipped entirely.
            if (json != null && json.size() > 4) {
                EventInfo eventinfo = json.toJavaObject(EventInfo.class);
                updateEvent(eventinfo, CalendarOpt.getCalendarOpt(opeType));
            }
        }
    }


    /**
     * The event's calendar id is matched against the second element of each local account entry.
     * The first element of the matching entry is used as the sync account name. Events whose
     * calendar is not on the device are ignored, since firstCreate becomes true only on a match.
     * The event's calendar id must be non-null, because it is compared by equals with exact string
     * matching.
     */
    private void updateEvent(EventInfo eventInfo, CalendarOpt calendarOpt){
        //有写权限时开始同步
        if(!CalendarUtils.checkWritePermission()) return;
        Context mContext = App.getInstance().getApplicationContext();

        boolean firstCreate = false;
        List<String[]> accounts = CalendarUtils.AllCalendarAccount(mContext);
        String sync_account_name = null;

        if(accounts != null && accounts.size() > 0) {
            for(String[] account: accounts) {
                if(eventInfo.getCalendarId().equals(account[1])){
                    sync_account_name = account[0];
                    firstCreate = true;
                    break;
                }
            }
        }

        // firstCreate only records that a matching local calendar was found; the create-or-update
        // decision for the event is made further down.
        if(firstCreate) {
            // Any CalendarOpt other than DEL, NEW and UPDATE falls through the switch with no
            // action.
            switch (calendarOpt){
                case DEL:
                    //删日程
                    CalendarUtils.DeleteCalendarEvent(mContext, eventInfo.getEventId(), sync_account_name);
                    return;
                case NEW:
                case UPDATE:
                    // NEW and UPDATE are handled the same way. An UPDATE for an event missing on
                    // the device creates it, and a NEW for an existing event updates it. The first
                    // element of the returned array is passed on to UpdateCalendarEvent.
                    String[] localevents = CalendarUtils.GetCalendarEvent(mContext, eventInfo.getEventId());
                    if(localevents == null) {
                        CalendarUtils.NewCalendarEvent(mContext, eventInfo, sync_account_name);
                    }else{
                        //更新日程
                        CalendarUtils.UpdateCalendarEvent(mContext, localevents[0], eventInfo, sync_account_name);
                    }
                    break;
            }

        }
    }

    /**
     * Unlike events, a calendar is addressed directly by its calendar id, without first scanning
     * the account list. DEL removes the calendar. NEW and UPDATE look it up and then create it or
     * update it through the first element of the local record.
     */
    private void updateCalendar(CalendarInfo calendarInfo, CalendarOpt calendarOpt){
        //有写权限时开始同步
        if(!CalendarUtils.checkWritePermission()) return;
        Context mContext = App.getInstance().getApplicationContext();

        switch (calendarOpt) {
            case DEL :
                //删日历
                CalendarUtils.DeleteCalendarAccount(mContext, calendarInfo.getCalendarId());
                break;
            case NEW:
            case UPDATE:
                String[] localcalendar = CalendarUtils.GetCalendarAccount(mContext, calendarInfo.getCalendarId());
                if(localcalendar == null){
                    //建日历
                    CalendarUtils.NewCalendarAccount(mContext, calendarInfo);
                }else{
                    //更新日历
                    CalendarUtils.UpdateCalendarAccount(mContext,localcalendar[0], calendarInfo);
                }
                break;
        }
    }

}
