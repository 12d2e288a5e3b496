/*
 * Drives message notifications end to end. A fake cloud, NimCloud, sends messages to "me" while
 * MainActivity runs under Robolectric. The tests then read the chat tab's badge, the launcher
 * badge kept in shared preferences, and the status bar through the shadow NotificationManager. A
 * task notice sent while the activity is resumed must count as unread but raise no notification,
 * while a notice sent after the activity is stopped must raise one. Tapping that notification is
 * followed through WelcomeActivity back into the existing main screen, which then opens the chat.
 * The second test mutes and unmutes a person through the React Native bridge between two messages.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.netease.nim.demo.session.ChatTestSupport;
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
import java.util.Map;

/**
 * Task and service messages: the chat tab's badge, the launcher badge, the status bar and its tap;
 * the status bar for a muted person.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceNotifyTest extends MainTabsTestSupport {

    /** A notice to me as the server sends it: the attachment, and a text for pushes. */
    private static IMMessage notice(String text, String attachment) {
        // The JSON goes through CustomAttachParser to become the attachment, and the receiver is
        // "me" in a P2P session.
        IMMessage message = MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P, new CustomAttachParser().parse(attachment));
        // The content is the text a push shows; the background case below expects it after the
        // sender's name, as "Service: Service notice".
        message.setContent(text);
        return message;
    }

    @Test
    public void unreadSetsTheBadgesAndTheNotificationOpensTheChat() {
        NimCloud.registerAccount("svc", "t-svc", "Service");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NimCloud.as("svc").send(notice("Task reminder", "{\"type\":1080,\"id\":10,\"missionName\":\"Stock\",\"missionType\":\"1\"}"));
        // Delivery lands on the main looper, so the looper is run before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 of the tab bar holds the chat tab, whose badge counts the one unread notice.
        TextView chatBadge = bind(main.get().findViewById(R.id.tab_recycler_view), 1).itemView.findViewById(R.id.unread_number_tip);
        assertEquals("1", chatBadge.getText().toString());

        main.pause().stop(); // the app goes to the background
        Context app = RuntimeEnvironment.getApplication();
        // By the time the app is in the background, the "badger" preferences hold the same unread
        // count of 1.
        assertEquals(1, app.getSharedPreferences("badger", Context.MODE_PRIVATE).getInt("badge_count", -1));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The first notice arrived while the activity was resumed, so it raised no status-bar
        // entry even though it counts as unread.
        assertEquals(0, shadowOf(manager).getAllNotifications().size()); // the task came in the foreground

        // This notice is sent with the app in the background, and its notification is read without
        // idling the looper first.
        NimCloud.as("svc").send(notice("Service notice", "{\"type\":1057,\"id\":6,\"fromType\":1}"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The text is the display name registered above, "Service", then a colon and the message
        // content.
        assertEquals("Service: Service notice", shadowOf(shown).getContentText().toString());

        // The intent saved in the PendingIntent is what a tap would start.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tapped.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tapped).setup().get();
        // The splash keeps WelcomeActivity up for a while, so the main looper is advanced 100 ms
        // at a time until the activity finishes itself.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // past the splash
            return welcome.isFinishing();
        });
        // WelcomeActivity hands the tap on to MainActivity; delivering that intent to the stopped
        // main screen and bringing it back resumes it with the notice.
        main.newIntent(shadowOf(welcome).getNextStartedActivity()).restart().resume();
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("svc", chat.getStringExtra("account"));
        // Opening the chat also selects the chat tab, whose id is 111.
        assertEquals(111, (int) main.get().tabBarCurrentItem.id);
    }

    /** Notifications of the person's messages, as the chat settings page turns them on or off. */
    private static void notifyOf(String account, boolean on) {
        // The bridge module lives in the React context, so the context is created before the
        // module is looked up.
        ReactInstanceManager react = App.getInstance().getReactNativeHost().getReactInstanceManager();
        react.createReactContextInBackground();
        ChatTestSupport.Answer answer = new ChatTestSupport.Answer();
        // The map sent is {data: {userId, notifyState}}.
        react.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class).updateUserNotifyState(
                Arguments.makeNativeMap(Map.of("data", Map.of("userId", account, "notifyState", on))), answer);
        // A non-null answer shows that the call resolved before it returned.
        assertNotNull(answer.value);
    }

    @Test
    public void aMutedPersonRaisesNoNotificationInTheBackgroundUntilUnmuted() {
        NimCloud.registerAccount("bob", "t-bob", "Bob");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Bob is muted while the app is still in the foreground, before any of his messages
        // arrive.
        notifyOf("bob", false);
        main.pause().stop(); // the app goes to the background
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        NimCloud.as("bob").sendText("me", SessionTypeEnum.P2P, "muted");
        // With Bob muted, his message in the background raises nothing.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        notifyOf("bob", true);
        NimCloud.as("bob").sendText("me", SessionTypeEnum.P2P, "heard");
        // After unmuting there is exactly one notification, for the second message; the muted one
        // is not posted late.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Bob: heard", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }
}
