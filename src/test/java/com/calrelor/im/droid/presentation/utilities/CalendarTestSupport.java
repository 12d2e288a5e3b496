package com.calrelor.im.droid.presentation.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NIMInitManager;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The calendar tests' setup: the API stand-in (ApiTestSupport), a fresh IM cloud with the app's
 * observers and attachment parser registered again (NimCloud.reset drops them), and the phone's
 * calendar: Robolectric has no calendar provider, so {@link PhoneCalendar} serves
 * content://com.android.calendar.
 */
public abstract class CalendarTestSupport extends ApiTestSupport {

    protected static final long HOUR = 3600_000L;

    @Before
    public void setUpCalendar() {
        NimCloud.reset();
        NIMInitManager.getInstance().init(true);
        SessionHelper.init();
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
    }

    protected static void grantCalendar() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /** A change as the server's calendar-change notification carries it (opeType 1 new, 2 update, 3 delete). */
    protected static JSONObject change(int opeType, String key, Object... pairs) {
        JSONObject info = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            info.put((String) pairs[i], pairs[i + 1]);
        }
        JSONObject change = new JSONObject(true);
        change.put("opeType", opeType);
        change.put(key, info);
        return change;
    }

    /** An event of calendar cal as the server holds it, starting at start and lasting an hour. */
    protected static JSONObject event(int opeType, String cal, String id, String title, long start, Object... more) {
        JSONObject c = change(opeType, "eventInfo", "calendarId", cal, "eventId", id, "eventTitle", title,
                "startTime", start, "endTime", start + HOUR, "repeatType", "1", "isAllDay", "0",
                "roomName", "Room 1", "eventText", "notes", "alertList", JSONObject.parse("{\"data\":\"[15]\"}"));
        for (int i = 0; i < more.length; i += 2) {
            c.getJSONObject("eventInfo").put((String) more[i], more[i + 1]);
        }
        return c;
    }

    /** Logs the app in as "me"; "calendar" is the server's account that sends the sync messages. */
    protected static void login() {
        NimCloud.registerAccount("me", "t1", "Me");
        NimCloud.registerAccount("calendar", "t2", "Calendar");
        NIMClient.getService(AuthService.class).login(new LoginInfo("me", "t1"));
        DemoCache.setAccount("me");
    }

    /** The server saves the change and tells the app with its sync message (type 2002, id 5). */
    protected void serverChanges(JSONObject change) {
        server.applyCalendarChange(change);
        JSONObject content = (JSONObject) change.clone();
        content.put("type", 2002);
        content.put("id", 5);
        NimCloud.as("calendar").sendNotification("me", SessionTypeEnum.P2P, content.toJSONString(), false);
    }

    /** Rows of a table of the phone's calendar ("calendars", "events", "reminders"). */
    protected static List<ContentValues> rows(String table, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + table), null, selection, args, "_id")) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The live (not deleted) event synced from the server event id, or null. */
    protected static ContentValues phoneEvent(String eventId) {
        List<ContentValues> rows = rows("events", "original_id = ? AND deleted = 0", eventId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected static List<Integer> reminderMinutes(ContentValues event) {
        List<Integer> minutes = new ArrayList<>();
        for (ContentValues r : rows("reminders", "event_id = ?", event.getAsString("_id"))) {
            minutes.add(r.getAsInteger("minutes"));
        }
        return minutes;
    }

    /** Runs the main looper until the condition holds (the tasks run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** The first view under root that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static TextView text(Activity activity, String text) {
        return (TextView) find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** A bridge call's body: {data: {key: value, ...}}. */
    protected static ReadableMap jsData(Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return Arguments.makeNativeMap(Collections.singletonMap("data", (Object) data));
    }

    /** The bridge module, as the JS side gets it. */
    protected static IMDReactBridgeModule bridge() {
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /** What the JS side's promise got. */
    public static class JsPromise implements Promise {
        public Object value;
        public String error;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            error = message;
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            error = message;
        }
    }

    /**
     * The phone's calendar: CalendarContract's calendars, events and reminders in SQLite, with
     * the provider rules the app meets: only a sync adapter creates a calendar, and deleting a
     * calendar deletes its events. A path ending in an id acts on that row.
     */
    public static class PhoneCalendar extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, account_name TEXT,"
                    + " account_type TEXT, calendar_displayName TEXT, calendar_access_level INTEGER,"
                    + " calendar_color INTEGER, ownerAccount TEXT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, original_id TEXT,"
                    + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                    + " duration TEXT, rrule TEXT, allDay INTEGER, eventTimezone TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                    + " method INTEGER)");
            db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON calendars"
                    + " BEGIN DELETE FROM events WHERE calendar_id = old._id; END");
            return true;
        }

        private static String where(Uri uri, String selection) {
            if (uri.getPathSegments().size() < 2) {
                return selection;
            }
            String byId = "_id = " + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = uri.getPathSegments().get(0);
            if (table.equals("calendars")
                    && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
                throw new IllegalArgumentException("only a sync adapter creates a calendar");
            }
            return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
