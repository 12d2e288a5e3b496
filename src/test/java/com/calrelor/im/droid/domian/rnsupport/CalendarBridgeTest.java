package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.CalendarTestSupport;
import com.facebook.react.bridge.ReadableMap;
import com.hjq.permissions.Permission;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The calendar settings page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class CalendarBridgeTest extends CalendarTestSupport {

    private static RnActivity openSettings() {
        // The launch options come from the CalendarSetting entry point's bundle, as the app would
        // pass them to the RN page.
        Intent intent = new Intent().putExtra("launchOptions", IMDReactBridgeEntryPoint.CalendarSetting.getBundle());
        return Robolectric.buildActivity(RnActivity.class, intent).setup().get();
    }

    @Test
    public void turningSyncOnWritesTheServersEventsIntoThePhonesCalendar() {
        // The event starts one day ahead of the current time.
        long start = TimeUtil.currentTimeMillis() + 24 * HOUR;
        server.applyCalendarChange(change(1, "calendarInfo", "calendarId", "c1", "calendarName", "Team", "colorRgb", "#5258DD"));
        // The alert list arrives as a JSON string under "data" and should become reminders of 5
        // and 15 minutes.
        server.applyCalendarChange(event(1, "c1", "e1", "Standup", start, "alertList", Collections.singletonMap("data", "[5,15]")));
        // Granting before the call means no permission request interrupts the sync.
        grantCalendar();
        openSettings();

        JsPromise promise = new JsPromise();
        bridge().setCalendarSyncToSystem(jsData("calendarSync", 1), promise);
        // The sync finishes asynchronously, and a non-zero last-sync value marks that it is done.
        waitFor(() -> Source.imdRepository.getLastSyncEventList() != 0);

        assertNull(promise.error);
        ContentValues e = phoneEvent("e1");
        assertEquals("Standup", e.getAsString("title"));
        assertEquals(start, (long) e.getAsLong("dtstart"));
        assertEquals(start + HOUR, (long) e.getAsLong("dtend"));
        assertEquals("Room 1", e.getAsString("eventLocation"));
        assertEquals("notes", e.getAsString("description"));
        assertEquals(Arrays.asList(5, 15), reminderMinutes(e));
        // The event's calendar_id leads to the calendar row, whose display name must come from
        // calendarName.
        assertEquals("Team", rows("calendars", "_id = ?", e.getAsString("calendar_id")).get(0).getAsString("calendar_displayName"));

        JsPromise state = new JsPromise();
        bridge().getIsCalendarSyncToSystem(null, state);
        // After the sync, a null body reads back calendarSync = 1 under "data".
        assertEquals(1, ((ReadableMap) state.value).getMap("data").getInt("calendarSync"));
    }

    @Test
    public void withoutCalendarPermissionTheUserIsAskedAndARefusalWritesNothing() {
        server.applyCalendarChange(change(1, "calendarInfo", "calendarId", "c1"));
        // No grant is made here, so the set call has to ask for permission first.
        RnActivity settings = openSettings();

        JsPromise promise = new JsPromise();
        bridge().setCalendarSyncToSystem(jsData("calendarSync", 1), promise);
        // The permission request is started from a posted task, so the looper must run before it
        // can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Read and write calendar are asked for together, in that order.
        assertEquals(Arrays.asList(Permission.READ_CALENDAR, Permission.WRITE_CALENDAR), Arrays.asList(asked));
        // Returns DENIED for both permissions, as if the user refused the dialog.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("permission_fail", promise.error);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the stored sync flag at 0 and adds no calendar rows.
        assertEquals(0, Source.imdRepository.getCalendarSync());
        assertTrue(rows("calendars", null).isEmpty());
    }

    @Test
    public void theSettingsPageOpensTheSystemDateSettingsAndGoesBack() {
        RnActivity settings = openSettings();
        bridge().openSystemSettingDate(null, new JsPromise());
        // The date settings screen is started from the settings page itself.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        JsPromise promise = new JsPromise();
        bridge().calendarSettingBack(null, promise);
        assertNull(promise.error);
        // The back call finishes the page without rejecting the promise.
        assertTrue(settings.isFinishing());
    }
}
