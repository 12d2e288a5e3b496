package com.calrelor.im.droid.domian.rnsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NimApplication;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Plays the JS side of the React Native pages: takes the bridge module the app registered, calls
 * its methods with maps as a page's JS does, and reads the answers and the emitted events.
 */
public abstract class BridgeTestSupport extends ApiTestSupport {

    /** The team the signed-in user belongs to, as the login page hands it over. */
    static final String TEAM = "{\"imAccid\":\"me\",\"imToken\":\"tok\",\"teamName\":\"Acme\",\"teamId\":\"t1\","
            + "\"token\":\"api-token\",\"teamMemberName\":\"Meg\",\"imStatus\":1,\"memberType\":2,"
            + "\"permissionIds\":{\"p1\":1}}";

    protected ReactContext react;
    protected IMDReactBridgeModule bridge;

    /** What one call answered: the resolved value, or the reject code and message. */
    public static class Answer implements Promise {
        public Object value;
        public String code;
        public String message;
        public int settled;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled++;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled++;
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message);
        }

        public ReadableMap map() {
            return (ReadableMap) value;
        }

        public ReadableMap data() {
            return map().getMap("data");
        }
    }

    @Before
    public void startBridge() {
        NimCloud.reset();
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        react = manager.getCurrentReactContext();
        bridge = react.getNativeModule(IMDReactBridgeModule.class);
    }

    @After
    public void stopBridge() {
        WebSocketHandler.getInstance().close();
        NimApplication.stopOnlineHeart();
        ApiModel.getInstance().setToken(null);
    }

    /** Signs "me" in to the team and the IM service, as the login page and LoginActivity do. */
    protected static void signIn() {
        NimCloud.registerAccount("me", "tok", "Me");
        Source.imdRepository.setTeam(TEAM);
        NimUIKit.login(new LoginInfo("me", "tok"), null);
        DemoCache.setAccount("me");
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Calls the method with {data: data}, or with an empty body when data is null. */
    protected static Answer call(BiConsumer<ReadableMap, Promise> method, Map<String, Object> data) {
        Answer answer = new Answer();
        method.accept(Arguments.makeNativeMap(data == null ? null : map("data", data)), answer);
        idle();
        return answer;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an RN page for the entry point; it becomes the bridge's current activity. */
    protected static RnActivity openPage(int entryPoint) {
        Bundle options = new Bundle();
        options.putInt("entrypoint", entryPoint);
        return openPage(new Intent(App.getInstance(), RnActivity.class).putExtra("launchOptions", options));
    }

    protected static RnActivity openPage(Intent intent) {
        return Robolectric.buildActivity(RnActivity.class, intent).setup().get();
    }

    /** Params of the last event of that name sent to JS, or null. */
    protected ReadableMap lastEvent(String name) {
        ReadableMap found = null;
        for (ReactContext.EmittedEvent event : react.getEmittedEvents()) {
            if (event.getName().equals(name)) {
                found = (ReadableMap) event.getParams();
            }
        }
        return found;
    }

    /** Waits up to 5 s for an event of that name (events may come from other threads). */
    protected ReadableMap awaitEvent(String name) throws InterruptedException {
        for (int i = 0; i < 100 && lastEvent(name) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return lastEvent(name);
    }

    /** The local broadcasts of that action sent from now on. */
    protected static List<Intent> localBroadcasts(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
