/*
 * Mirrors the app's calendars and events into the device calendar provider through ContentResolver
 * calls on its calendars, events and reminders tables. A calendar is matched by its NAME column,
 * which holds the app's calendar id. An event is matched by ORIGINAL_ID, which holds the app's
 * event id, and AllCalendarAccount and GetCalendarEvent turn these app ids into provider row ids.
 * SyncAllEvent does the full pass: for each incoming event whose calendar exists, it soft-deletes
 * events missing from the list, then inserts or updates the event and rebuilds its reminders
 * through addReminders. Recurring events get an RRULE and a DURATION from setRepeatType instead of
 * a DTEND. None of the query or write methods check permissions themselves, so checkReadPermission
 * and checkWritePermission let callers test them first.
 */
package com.calrelor.im.droid.presentation.utilities;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import androidx.core.app.ActivityCompat;

import com.calrelor.im.droid.data.pojo.CalendarInfo;
import com.calrelor.im.droid.data.pojo.EventInfo;
import com.calrelor.im.droid.data.pojo.SyncCalendar;
import com.calrelor.im.droid.data.pojo.SyncEvent;
import com.calrelor.im.droid.presentation.App;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CalendarUtils {
    // 日志TAG
    private static final String TAG = "CalendarUtils";

    // 访问日历的 URL
    private static String CALENDAR_URL = "content://com.android.calendar/calendars";
    /**
     * Event rows; in the code below, each row's original_id carries the app's event id.
     */
    private static String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
    /**
     * Reminder rows, one per alert minute offset, linked to an event through event_id.
     */
    private static String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Checks READ_CALENDAR against the application context from App, whichever Context later runs
     * the query.
     */
    public static boolean checkReadPermission() {
        int READCALENDARREQUEST = ActivityCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CALENDAR);
        if (READCALENDARREQUEST != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Same check as checkReadPermission, for WRITE_CALENDAR.
     */
    public static boolean checkWritePermission() {
        int WRITECALENDARREQUEST = ActivityCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CALENDAR);
        if (WRITECALENDARREQUEST != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    //通过calendarid得到全部事件的id
    public static Set<String> AllCalendarEvent(Context context, String calendarId) {
        // Rows flagged deleted=1 by DeleteCalendarEvent are left out, so soft-deleted events no
        // longer count as present in the calendar.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, "(deleted != 1) and (calendar_id = ?)", new String[]{calendarId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Zero rows yield null rather than an empty set; SyncAllEvent reads null as "no live
            // events" and inserts.
            if (cursor.getCount() <= 0) {
                return null;
            }
            Set<String> calendarInfos = new HashSet<>();
            if (cursor.moveToFirst()) {
                // The set holds original_id values, not provider _id values; a row without one
                // adds null, which SyncAllEvent skips.
                do
                    calendarInfos.add(cursor.getString(cursor.getColumnIndex("original_id")));
                while (cursor.moveToNext());
            }
            return calendarInfos;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //返回所有的账户每个元素包括id name accountname
    public static List<String[]> AllCalendarAccount(Context context) {
        // No selection, so every calendar on the device is listed, whichever account it belongs
        // to.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
        if (cursor == null)
            return null;
        try {
            // Zero rows yield null, so every caller must null-check before iterating.
            if (cursor.getCount() <= 0) {
                return null;
            }
            List<String[]> calendarInfos = new ArrayList<>();
            if (cursor.moveToFirst()) {
                // Each entry is {_id as a string, NAME, ACCOUNT_NAME}; matching code compares
                // index 1 with app calendar ids.
                do
                    calendarInfos.add(new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(Calendars._ID))),
                            cursor.getString(cursor.getColumnIndex(Calendars.NAME)),
                            cursor.getString(cursor.getColumnIndex(Calendars.ACCOUNT_NAME))});
                while (cursor.moveToNext());
            }
            return calendarInfos;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //同步全部事件，删除日历中不在列表里的事件
    public static void SyncAllEvent(Context ctx, List<SyncEvent> syncList) {
        // Ids of all incoming events; any live provider event in a matched calendar whose
        // original_id is absent from this set gets soft-deleted below.
        Set<String> eventidSet = new HashSet<>();
        for (SyncEvent item : syncList) {
            eventidSet.add(item.getEventId());
        }

        // Queried once before the loop, so calendars created during this pass are not seen.
        List<String[]> accountList = AllCalendarAccount(ctx);
        for (SyncEvent item : syncList) {
            boolean isAccountExist = false;
            String account_id = null;
            if (accountList != null) {
                for (String[] acc : accountList) {
                    // The app calendar id is compared with the provider NAME column, and the first
                    // match wins when several calendars share a NAME.
                    if (item.getCalendarId().equals(acc[1])) {
                        isAccountExist = true;
                        account_id = acc[0];
                        break;
                    }
                }
            }
            // Items whose calendar is not on the device are skipped silently;
            // CheckAndAddCalendarAccount is what creates calendars.
            if (isAccountExist) {
                try {

                    // The sweep reruns for every item of the same calendar; soft-deleted rows drop
                    // out of AllCalendarEvent, so later passes re-query but find less to flag.
                    Set<String> set = AllCalendarEvent(ctx, account_id);
                    if (set != null) {
                        for (String eventID : set) {
                            if (eventID != null && !(eventidSet.contains(eventID))) {
                                DeleteCalendarEvent(ctx, eventID, account_id);
                            }
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(Events.ORIGINAL_ID, item.getEventId());
                    values.put(Events.DTSTART, item.getStartTime());
                    values.put(Events.TITLE, item.getEventTitle());
                    values.put(Events.CALENDAR_ID, account_id);
                    values.put(Events.ALL_DAY, item.getIsAllDay());
                    // For all-day items, DTSTART is overwritten with the end time, replacing the
                    // start time put above.
                    if (item.getIsAllDay() == 1) {
                        values.put(Events.DTSTART, item.getEndTime());
                    }
                    values.put(Events.DESCRIPTION, item.getEventText());
                    values.put(Events.EVENT_LOCATION, item.getRoomName());
                    // Repeat type 1 gets a fixed DTEND; any other value goes to setRepeatType,
                    // which writes DURATION, clears DTEND and adds an RRULE only for codes 2 to 6.
                    if (item.getRepeatType() == 1) {
                        values.put(Events.DTEND, item.getEndTime());
                    } else {
                        setRepeatType(item.getStartTime(), item.getEndTime(), item.getTruncateTime(), item.getRepeatType(), values);
                    }
                    // Every write stores the device's default time zone, not a zone taken from the
                    // item.
                    values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    // Insert when the calendar had no live events or none with this original_id;
                    // otherwise update the existing row.
                    if (set == null || (!set.contains(item.getEventId()))) {
                        // parseId reads the trailing id segment of the returned row URI; a null
                        // URI makes it throw, and the catch below then skips this item.
                        long evetId = ContentUris.parseId(ctx.getContentResolver().insert(Uri.parse(CALENDAR_EVENT_URL), values));
                        if (evetId != 0) {
                            addReminders(ctx, evetId, item.getAlertList().getData());
                        }
                    } else {
                        // GetCalendarEvent searches all calendars with flagged rows sorted last,
                        // so the row updated is the first live match for this original_id, and
                        // CALENDAR_ID in values assigns it to this calendar.
                        String[] oldEvent = GetCalendarEvent(ctx, item.getEventId());
                        Uri uri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), Long.parseLong(oldEvent[0]));
                        int result = ctx.getContentResolver().update(uri, values, null, null);
                        // Old reminders are removed before the new ones are added, so repeated
                        // syncs do not pile up duplicate alerts.
                        if (result != -1) {
                            ctx.getContentResolver().delete(Uri.parse(CALENDAR_REMINDER_URL), Reminders.EVENT_ID + " = ?", new String[]{oldEvent[0]});
                            addReminders(ctx, Long.parseLong(oldEvent[0]), item.getAlertList().getData());
                        }
                    }
                } catch (Exception e) {
                    // A failure for one item only prints the trace, and the loop goes on with the
                    // next item.
                    e.printStackTrace();
                }

            }


        }

    }


    //日历账户不存在时添加
    public static void CheckAndAddCalendarAccount(Context context, List<SyncCalendar> syncList) {
        // Snapshot taken once, so two items with the same calendar id are both inserted, because a
        // calendar added here never enters accountList.
        List<String[]> accountList = AllCalendarAccount(context);
        boolean isAccountExist = false;
        for (SyncCalendar item : syncList) {
            isAccountExist = false;
            if (accountList != null) {
                for (String[] account : accountList) {
                    // NAME holds the app calendar id, as written by AddCalendarAccount.
                    if (item.getCalendarId().equals(account[1])) {
                        isAccountExist = true;
                        break;
                    }
                }
            }
            // The new row id returned by AddCalendarAccount is discarded.
            if (!isAccountExist)
                AddCalendarAccount(context, item);

        }

    }

    /**
     * Creates a local calendar whose NAME is the app calendar id and whose account name, owner and
     * display name are all the calendar name; returns the new _id, or -1.
     */
    private static long AddCalendarAccount(Context context, SyncCalendar item) {
        String name = item.getCalendarId();
        String accountName = item.getCalendarName();
        String displayname = item.getCalendarName();
        // Color.parseColor throws IllegalArgumentException for a malformed string such as "FF8800"
        // without the leading #, and nothing here catches it.
        int color = Color.parseColor(item.getColorRgb());

        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, name);

        value.put(Calendars.ACCOUNT_NAME, accountName);
        value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, displayname);
        // 700 is the provider's owner access level, Calendars.CAL_ACCESS_OWNER.
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
        value.put(Calendars.CALENDAR_COLOR, color);
        value.put(Calendars.OWNER_ACCOUNT, accountName);
        Uri uri = Uri.parse(CALENDAR_URL);
        // The provider accepts calendar inserts only from a sync adapter, so the URI carries the
        // sync-adapter flag together with the matching account name and type.
        uri = uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();

        Uri result = context.getContentResolver().insert(uri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    public static void DeleteCalendarAccount(Context context, String calendarid) {
        // A null context is a silent no-op.
        if (context == null) {
            return;
        }

        String[] where = new String[]{calendarid};
        // Every calendar whose NAME equals the app calendar id is deleted, one row at a time
        // through its _id URI.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null, "(name = ?)", where, null);
        if (cursor == null)
            return;
        try {
            if (cursor.getCount() > 0) {
                // 遍历所有的日历
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    int calID = cursor.getInt(cursor.getColumnIndex(Calendars._ID));
                    Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_URL), calID);
                    context.getContentResolver().delete(deleteUri, null, null);

                    // 下一个
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * getCalendarAccountID
     *
     * @param context
     * @param calendarName
     * @return account_id,name,accountName
     */
    public static String[] GetCalendarAccount(Context context, String calendarName) {
        // Linear scan that returns the first calendar whose NAME equals calendarName, so the
        // argument is compared with the app calendar id stored in NAME, not with the display name.
        List<String[]> accountList = AllCalendarAccount(context);
        if (accountList != null) {
            for (String[] account : accountList) {
                String account_id = account[0];
                String name = account[1];
                // Rows with a null NAME are skipped so that equals is never called on null.
                if (name == null) {
                    continue;
                }
                if (name.equals(calendarName)) {
                    return account;
                }
            }
        }
        return null;
    }


    /**
     * 查询日历中特定ID的事件
     *
     * @param context
     * @param originalid
     * @return array index 0 :id index 1:originalID
     */
    public static String[] GetCalendarEvent(Context context, String originalid) {
        if (context == null) {
            return null;
        }
        String[] where = new String[]{originalid};
        // Searches every calendar and includes rows flagged as deleted. Live rows come before
        // flagged ones, and only the first match is returned.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, "(original_id = ?)", where, Events.DELETED + " ASC");
        if (cursor == null)
            return null;
        try {
            // Returns null when nothing matches; SyncAllEvent calls this only after
            // AllCalendarEvent has found the id live, so there it gets a row.
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                // Returns {_id, original_id}, and callers parse index 0 back into a long to build
                // row URIs.
                return new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(Events._ID))),
                        cursor.getString(cursor.getColumnIndex(Events.ORIGINAL_ID))};
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Same insert as AddCalendarAccount, built from a CalendarInfo; returns the new calendar _id,
     * or -1 when the provider returns no URI.
     */
    public static long NewCalendarAccount(Context ctx, CalendarInfo calendarInfo) {
        String name = calendarInfo.getCalendarId();
        String accountName = calendarInfo.getCalendarName();
        String displayname = calendarInfo.getCalendarName();
        int color = Color.parseColor(calendarInfo.getColorRgb());
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, name);
        value.put(Calendars.ACCOUNT_NAME, accountName);
        value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, displayname);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
        value.put(Calendars.CALENDAR_COLOR, color);
        value.put(Calendars.OWNER_ACCOUNT, accountName);
        Uri uri = Uri.parse(CALENDAR_URL);
        uri = uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = ctx.getContentResolver().insert(uri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Rebuilds every field from calendarInfo and writes it over the calendar row with _id
     * account_id; returns the updated row count, or -1 if update throws.
     */
    public static int UpdateCalendarAccount(Context context, String account_id, CalendarInfo calendarInfo) {
        String name = calendarInfo.getCalendarId();
        String accountName = calendarInfo.getCalendarName();
        String displayname = calendarInfo.getCalendarName();
        int color = Color.parseColor(calendarInfo.getColorRgb());
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, name);
        value.put(Calendars.ACCOUNT_NAME, accountName);
        value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, displayname);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
        value.put(Calendars.CALENDAR_COLOR, color);
        value.put(Calendars.OWNER_ACCOUNT, accountName);
        // Long.parseLong and parseColor run outside the try, so a non-numeric account_id or a bad
        // color reaches the caller as an exception.
        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_URL), Long.parseLong(account_id));
        try {
            int ret = context.getContentResolver().update(deleteUri, value, null, null);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    //标记为已删除，而不是直接删除
    public static void DeleteCalendarEvent(Context context, String eventid, String calendarid) {
        if (context == null) {
            return;
        }

        String[] where = new String[]{eventid};
        // The query spans all calendars and includes rows already flagged, so every row with this
        // original_id is flagged, not only those in calendarid.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, "(original_id = ?)", where, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() > 0) {
                // 遍历所有的事件，找到original_id跟eventid一样的项
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String tmpId = cursor.getString(cursor.getColumnIndex(Events.ORIGINAL_ID));
                    if (tmpId == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    if (tmpId.equals(eventid)) {
                        // 取得id
                        long id = cursor.getInt(cursor.getColumnIndex(Events._ID));
                        ContentValues values = new ContentValues();
                        // The row's own fields are written back with DELETED=1, and CALENDAR_ID is
                        // also set to calendarid on each matched row.
                        values.put(Events.ORIGINAL_ID, cursor.getString(cursor.getColumnIndex(Events.ORIGINAL_ID)));
                        values.put(Events.DTSTART, cursor.getString(cursor.getColumnIndex(Events.DTSTART)));
                        values.put(Events.TITLE, cursor.getString(cursor.getColumnIndex(Events.TITLE)));
                        values.put(Events.CALENDAR_ID, calendarid);
                        values.put(Events.ALL_DAY, cursor.getString(cursor.getColumnIndex(Events.ALL_DAY)));
                        values.put(Events.DESCRIPTION, cursor.getString(cursor.getColumnIndex(Events.DESCRIPTION)));
                        values.put(Events.EVENT_LOCATION, cursor.getString(cursor.getColumnIndex(Events.EVENT_LOCATION)));
                        values.put(Events.EVENT_TIMEZONE, cursor.getString(cursor.getColumnIndex(Events.EVENT_TIMEZONE)));
                        values.put(Events.DELETED, 1);
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), id);
                        context.getContentResolver().update(deleteUri, values, null, null);
                    }
                    // 下一个
                    cursor.moveToNext();
                }

            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static long NewCalendarEvent(Context ctx, EventInfo eventInfo, String account_id) {
        ContentValues values = new ContentValues();
        values.put(Events.ORIGINAL_ID, eventInfo.getEventId());
        values.put(Events.DTSTART, eventInfo.getStartTime());

        // EventInfo carries the repeat type and the all-day flag as strings; parseInt throws
        // NumberFormatException on a non-numeric repeat type, and getIsAllDay must be non-null for
        // the equals below.
        if (Integer.parseInt(eventInfo.getRepeatType()) == 1)
            values.put(Events.DTEND, eventInfo.getEndTime());
        else
            setRepeatType(eventInfo.getStartTime(), eventInfo.getEndTime(), eventInfo.getTruncateTime(), Integer.parseInt(eventInfo.getRepeatType()), values);

        values.put(Events.TITLE, eventInfo.getEventTitle());
        values.put(Events.CALENDAR_ID, account_id);
        values.put(Events.ALL_DAY, eventInfo.getIsAllDay());
        // As in SyncAllEvent, all-day events take the end time as DTSTART.
        if (eventInfo.getIsAllDay().equals("1")) {
            values.put(Events.DTSTART, eventInfo.getEndTime());
        }

        values.put(Events.DESCRIPTION, eventInfo.getEventText());
        values.put(Events.EVENT_LOCATION, eventInfo.getRoomName());
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // A null insert URI makes parseId throw to the caller; only reminder failures are caught
        // below.
        long event_id = ContentUris.parseId(ctx.getContentResolver().insert(Uri.parse(CALENDAR_EVENT_URL), values));

        if (event_id != 0) {
            try {
                addReminders(ctx, event_id, eventInfo.getAlertList().getData());
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString());
            }
        }

        // Returns the provider _id of the new event, which UpdateCalendarEvent later expects as
        // its eventid.
        return event_id;
    }

    /**
     * eventid is the provider _id, such as index 0 from GetCalendarEvent, not the app's original
     * id.
     */
    public static int UpdateCalendarEvent(Context context, String eventid, EventInfo eventInfo, String calendarid) {
        ContentValues values = new ContentValues();
        values.put(Events.ORIGINAL_ID, eventInfo.getEventId());
        values.put(Events.DTSTART, eventInfo.getStartTime());
        values.put(Events.TITLE, eventInfo.getEventTitle());
        values.put(Events.CALENDAR_ID, calendarid);
        values.put(Events.ALL_DAY, eventInfo.getIsAllDay());
        if (eventInfo.getIsAllDay().equals("1"))
            values.put(Events.DTSTART, eventInfo.getEndTime());
        values.put(Events.DESCRIPTION, eventInfo.getEventText());
        values.put(Events.EVENT_LOCATION, eventInfo.getRoomName());

        if (Integer.parseInt(eventInfo.getRepeatType()) == 1)
            values.put(Events.DTEND, eventInfo.getEndTime());
        else
            setRepeatType(eventInfo.getStartTime(), eventInfo.getEndTime(), eventInfo.getTruncateTime(), Integer.parseInt(eventInfo.getRepeatType()), values);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), Long.parseLong(eventid));
        int rows = context.getContentResolver().update(uri, values, null, null);
        // Reminders are replaced as a whole: every reminder of this event is deleted, then the
        // current alert list is inserted, even when update reports 0 rows.
        if (rows != -1) {
            // Parsing and re-printing normalizes the id, turning "007" into "7", and non-numeric
            // input throws before anything is deleted.
            context.getContentResolver().delete(Uri.parse(CALENDAR_REMINDER_URL), Reminders.EVENT_ID + " = ?", new String[]{String.valueOf(Long.parseLong(eventid))});
            addReminders(context, Long.parseLong(eventid), eventInfo.getAlertList().getData());
        }

        return rows;
    }

    /**
     * Expects a bracketed, comma-separated list of minute offsets: "[15,60]" becomes "15,60" and
     * inserts two METHOD_ALERT reminders, and "[30]" inserts one.
     */
    public static void addReminders(Context ctx, long eventID, String reminderStr) {
        // Removes every bracket, not only the outer pair; a null reminderStr throws here, before
        // the try.
        String minutesStr = reminderStr.replaceAll("]", "").replaceAll("\\[", "");
        // A non-numeric entry, including " 60" with a space, makes Integer.valueOf throw, and
        // reminders already inserted stay; "[]" leaves "" and inserts nothing.
        try {
            if (minutesStr.contains(",")) { //多个提醒
                // split drops trailing empty strings, so "15," yields one element.
                String[] minuteArray = minutesStr.split(",");
                for (int i = 0; i < minuteArray.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put(Reminders.MINUTES, Integer.valueOf(minuteArray[i]));
                    values.put(Reminders.EVENT_ID, eventID);
                    values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                    ctx.getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
                }
            } else { //单个提醒
                ContentValues values = new ContentValues();
                values.put(Reminders.MINUTES, Integer.valueOf(minutesStr));
                values.put(Reminders.EVENT_ID, eventID);
                values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                ctx.getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the app repeat code into an RFC 5545 RRULE and swaps DTEND for a DURATION, the form
     * the provider uses for recurring events.
     */
    private static void setRepeatType(long startMillis, long endMillis, long trcMillis, int repeatType, ContentValues values) {
        // The truncate time is the last allowed occurrence, formatted in UTC for UNTIL.
        String rruleUntilDate = stampToDate(trcMillis);
        // Codes outside 2 to 6 add no RRULE, yet still get DURATION and a null DTEND.
        switch (repeatType) {
            //1：不重复,2：每天,3：每周,4：每月,5：每年,6：工作日
            case 2: //按天重复
                values.put(Events.RRULE, "FREQ=DAILY;UNTIL=" + rruleUntilDate + ";WKST=SU");
                break;
            case 3: //按周重复
                values.put(Events.RRULE, "FREQ=WEEKLY;UNTIL=" + rruleUntilDate + ";WKST=SU");
                break;
            case 4: //按月重复
                values.put(Events.RRULE, "FREQ=MONTHLY;UNTIL=" + rruleUntilDate + ";WKST=SU");
                break;
            case 5: //每年重复
                values.put(Events.RRULE, "FREQ=YEARLY;UNTIL=" + rruleUntilDate + ";WKST=SU");
                break;
            case 6: //工作日
                // Workdays are expressed as a weekly recurrence limited to Monday through Friday.
                values.put(Events.RRULE, "FREQ=WEEKLY;UNTIL=" + rruleUntilDate + ";WKST=SU;BYDAY=MO,TU,WE,TH,FR");
                break;
        }
        //计算出持续秒数
        int tendSeconds = countSecondBetweenTwoDates(startMillis, endMillis);
        values.put(Events.DURATION, "P" + tendSeconds + "S");
        // DTEND is cleared explicitly because updates keep columns that are not supplied, and the
        // (byte[]) cast picks a put overload that accepts null.
        values.put(Events.DTEND, (byte[]) null);
    }


    //时间戳转UTC日期
    private static String stampToDate(long millisSeconds) {
        // Builds the UNTIL form yyyyMMdd'T'HHmmss'Z' in UTC; for example, 0 ms gives
        // 19700101T000000Z.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        simpleTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(millisSeconds);
        String res = simpleDateFormat.format(date);
        String res2 = simpleTimeFormat.format(date);
        res = res + "T" + res2 + "Z";
        return res;
    }

    //计算秒
    private static int countSecondBetweenTwoDates(long startMillis, long endMillis) {
        // Integer division drops partial seconds, an end before the start gives a negative count,
        // and the int cast overflows for spans past about 68 years.
        int tendSeconds = (int) ((endMillis - startMillis) / 1000);
        return tendSeconds;
    }

}
