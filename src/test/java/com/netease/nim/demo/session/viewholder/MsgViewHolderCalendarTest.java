package com.netease.nim.demo.session.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.CalendarTestSupport;
import com.netease.nim.avchatkit.common.util.TimeUtil;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Calendar messages in a chat. */
@RunWith(RobolectricTestRunner.class)
public class MsgViewHolderCalendarTest extends CalendarTestSupport {

    private static void receive(int id, String title, Object... more) {
        JSONObject json = JSONObject.parseObject("{\"type\":1010,\"eventId\":\"e1\",\"calendarId\":\"c1\","
                + "\"calendarType\":\"1\",\"calendarName\":\"Team\",\"memberName\":\"Ann\",\"sharingLevel\":4,"
                + "\"startTime\":1788000000000,\"endTime\":1788003600000,\"truncateTime\":1790000000000,"
                + "\"eventAddress\":\"HQ\",\"attenderList\":[{\"attenderName\":\"Bob\"}]}");
        json.put("id", id);
        json.put("eventTitle", title);
        for (int i = 0; i < more.length; i += 2) {
            json.put((String) more[i], more[i + 1]);
        }
        NimCloud.as("calendar").send(MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P,
                new CustomAttachParser().parse(json.toJSONString())));
    }

    private static Activity openChat() {
        SessionHelper.startP2PSession(RuntimeEnvironment.getApplication(), "calendar");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** The message bubble of the row that shows text. */
    private static View bubble(Activity chat, String text) {
        View v = text(chat, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the bubble; returns the launch options of the page it opens. */
    private static Bundle tap(Activity chat, View bubble) {
        bubble.performClick();
        return shadowOf(chat).getNextStartedActivity().getBundleExtra("launchOptions");
    }

    private static String line(View bubble, int id) {
        TextView line = bubble.findViewById(id);
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : null;
    }

    @Test
    public void aCalendarMessageInChatOpensItsEvent() {
        login();
        receive(1, "Standup");
        Activity chat = openChat();

        View bubble = bubble(chat, "Standup");
        assertTrue(bubble.isShown());
        Bundle page = tap(chat, bubble);
        assertEquals(208, page.getInt("entrypoint"));
        Bundle data = page.getBundle("data");
        assertEquals("e1", data.getString("scheduleId"));
        assertEquals("c1", data.getString("calendarId"));
        assertEquals("1", data.getString("calendarType"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theCardShowsTheMessageKindAndTheRepeatRule() {
        login();
        receive(7, "Cancelled", "repeatType", 3);
        receive(1, "Once", "repeatType", 1);
        receive(42, "Unknown kind");
        receive(8, "Shared");
        Activity chat = openChat();

        View cancelled = bubble(chat, "Cancelled");
        assertEquals("AnnEvent cancelled", line(cancelled, R.id.invite));
        assertEquals("Every week，until " + TimeUtil.getNowDatetime(1790000000000L, null), line(cancelled, R.id.line2));
        assertEquals("HQ", line(cancelled, R.id.line3));
        assertEquals("@Bob ", line(cancelled, R.id.line5));
        assertEquals(R.drawable.calendar_head_close_bg,
                shadowOf(((ImageView) cancelled.findViewById(R.id.headBg)).getDrawable()).getCreatedFromResId());
        assertNull(line(bubble(chat, "Once"), R.id.line2));
        assertEquals("AnnUnknown", line(bubble(chat, "Unknown kind"), R.id.invite));

        View shared = bubble(chat, "Ann shared the calendar Team with you (Read only). Open");
        assertNull(line(shared, R.id.title));
        Bundle page = tap(chat, shared);
        assertEquals(206, page.getInt("entrypoint"));
        assertEquals("c1", page.getBundle("data").getString("calendarId"));
        assertEquals(1, page.getBundle("data").getInt("type"));
    }
}
