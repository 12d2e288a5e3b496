package com.calrelor.im.droid.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * "me" is signed in (IM stand-in and API stand-in) and chats with "bob". Screens are opened the
 * way the app opens them: the chat screen, its Info menu (an RN page), then a bridge call made as
 * the JS side would make it.
 */
public abstract class MessageListTestSupport extends ApiTestSupport {

    protected P2PMessageActivity chat;
    protected RnActivity infoPage;

    @Before
    public void signIn() {
        NimCloud.reset();
        // reset() forgets the parser that SessionHelper registered when the app started.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimCloud.registerAccount("me", "t-me", "Me");
        NimCloud.registerAccount("bob", "t-bob", "Bob");
        NimUIKit.login(new LoginInfo("me", "t-me"), null);
        DemoCache.setAccount("me");
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"token\":\"tok-me\"}");
    }

    @After
    public void resetToken() {
        ApiModel.getInstance().setToken(null);
    }

    /** Bob sends this to me. */
    protected static IMMessage fromBob(IMMessage message) {
        assertEquals(NimCloud.CODE_OK, NimCloud.as("bob").send(message));
        return message;
    }

    protected static IMMessage textFromBob(String text) {
        return NimCloud.as("bob").sendText("me", SessionTypeEnum.P2P, text);
    }

    /** A custom message to me, its attachment as the app's parser reads it from JSON. */
    protected static IMMessage customFromBob(String json) {
        return fromBob(MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P,
                new CustomAttachParser().parse(json)));
    }

    /** My own copies of my chat's messages, oldest first. */
    protected static List<IMMessage> myHistory() {
        return NimCloud.historyOf("me");
    }

    /** My chat with bob, with its messages loaded. */
    protected P2PMessageActivity openChat() {
        chat = Robolectric.buildActivity(P2PMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class)
                        .putExtra("account", "bob")).setup().get();
        idle();
        return chat;
    }

    /** The chat screen's Info menu opens bob's RN page; returns the bridge module it talks to. */
    protected IMDReactBridgeModule openInfoPage() {
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        infoPage = follow(chat, RnActivity.class);
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /** {"data": {k1: v1, k2: v2, ...}} as the JS side sends it. */
    protected static ReadableMap body(String... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("data", data);
        return Arguments.makeNativeMap(body);
    }

    protected static final Promise PROMISE = new Promise() {
        @Override
        public void resolve(Object value) {
        }

        @Override
        public void reject(String code, String message) {
            throw new AssertionError(code + ": " + message);
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message);
        }
    };

    /** Starts the activity the screen started last; it must be of this class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (tasks answer on worker threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.yield();
            idle();
        }
    }

    /** The row at this adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the entry with this text in the action sheet shown last. */
    protected static void tapSheetItem(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("no action sheet", sheet);
        findText(sheet.getWindow().getDecorView(), text).get(0).performClick();
        idle();
    }

    /** The text views under root whose text contains the given text. */
    protected static List<TextView> findText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Clicks the view, or the nearest parent that listens for clicks, as a tap on it would. */
    protected static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }
}
