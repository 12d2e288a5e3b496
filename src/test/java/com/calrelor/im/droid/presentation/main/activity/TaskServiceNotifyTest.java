package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrelor.im.R;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Task and service messages: the chat tab's badge, the launcher badge, the status bar and its tap. */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceNotifyTest extends MainTabsTestSupport {

    /** A notice to me as the server sends it: the attachment, and a text for pushes. */
    private static IMMessage notice(String text, String attachment) {
        IMMessage message = MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P, new CustomAttachParser().parse(attachment));
        message.setContent(text);
        return message;
    }

    @Test
    public void unreadSetsTheBadgesAndTheNotificationOpensTheChat() {
        NimCloud.registerAccount("svc", "t-svc", "Service");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NimCloud.as("svc").send(notice("Task reminder", "{\"type\":1080,\"id\":10,\"missionName\":\"Stock\",\"missionType\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView chatBadge = bind(main.get().findViewById(R.id.tab_recycler_view), 1).itemView.findViewById(R.id.unread_number_tip);
        assertEquals("1", chatBadge.getText().toString());

        main.pause().stop(); // the app goes to the background
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, app.getSharedPreferences("badger", Context.MODE_PRIVATE).getInt("badge_count", -1));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size()); // the task came in the foreground

        NimCloud.as("svc").send(notice("Service notice", "{\"type\":1057,\"id\":6,\"fromType\":1}"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Service: Service notice", shadowOf(shown).getContentText().toString());

        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tapped.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tapped).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // past the splash
            return welcome.isFinishing();
        });
        main.newIntent(shadowOf(welcome).getNextStartedActivity()).restart().resume();
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("svc", chat.getStringExtra("account"));
        assertEquals(111, (int) main.get().tabBarCurrentItem.id);
    }
}
