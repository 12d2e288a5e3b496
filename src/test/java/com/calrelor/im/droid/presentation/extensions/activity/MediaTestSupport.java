package com.calrelor.im.droid.presentation.extensions.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.main.activity.MergeListActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.standin.ApiServer;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A fresh IM cloud with alice and bob, alice logged in, the app's start-up run on it and the API
 * stand-in serving every API base. Files put on the file host are served over HTTP on 127.0.0.1
 * (as the IM cloud serves attachments), and every file MediaPlayer opens reads as a 4 s clip.
 * Activities opened here are closed after each test.
 */
public abstract class MediaTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiServer server;
    protected final MockWebServer fileHost = new MockWebServer();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpMediaWorld() throws Exception {
        NimCloud.reset();
        NimCloud.registerAccount("alice", "ta", "Alice");
        NimCloud.registerAccount("bob", "tb", "Bob");
        ((App) app).onCreate();
        server = new ApiServer();
        server.start();
        Constants.UserApi = Constants.SpaceApi = Constants.ToolsApi = Constants.GApi = server.url();
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        DemoCache.setAccount("alice");
        ApiModel.getInstance().setToken("tok-alice");
        server.signIn("tok-alice", "alice");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 10));
        fileHost.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDownMediaWorld() throws Exception {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        ApiModel.getInstance().setToken(null);
        server.shutdown();
        fileHost.shutdown();
    }

    /** The URL at which the file host serves these bytes (once). */
    protected String hosted(String name, byte[] body) {
        fileHost.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        return fileHost.url("/" + name).toString();
    }

    /** What the JS side got back from a bridge call. */
    public static final class JsPromise implements Promise {
        public volatile Object value;
        public volatile String error;

        public void resolve(Object v) {
            value = v;
        }

        public void reject(String code, String message) {
            error = message;
        }

        public void reject(String code, String message, WritableMap userInfo) {
            error = message;
        }
    }

    /** The bridge module with this activity as the current one, as the JS side reaches it. */
    protected IMDReactBridgeModule bridgeOn(Activity host) {
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        manager.onHostResume(host, null);
        return manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /**
     * Bob sends alice these messages (built for "alice", P2P); the merged-messages screen lists
     * them, as a merged message card in the chat opens it.
     */
    protected MergeListActivity mergedFromBob(IMMessage... messages) {
        List<Map<String, Object>> keys = new ArrayList<>();
        for (IMMessage m : messages) {
            NimCloud.as("bob").send(m);
            keys.add(map("from", "bob", "to", "alice", "time", m.getTime(),
                    "idServer", String.valueOf(m.getServerId()), "scene", "p2p"));
        }
        String json = JSONObject.toJSONString(map("reqMsgs", keys));
        MergeListActivity list = launch(MergeListActivity.class, new Intent().putExtra("json", json));
        waitFor(() -> list.findViewById(R.id.fl_content_container) != null);
        return list;
    }

    protected RnActivity openRnPage() {
        return launch(RnActivity.class, new Intent().putExtra("launchOptions", new Bundle()));
    }

    protected static Map<String, Object> map(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The user leaves the screen (it pauses). */
    protected void leave(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.pause();
            }
        }
    }

    /** Opens the activity the app starts next of this class (earlier starts are skipped). */
    protected <T extends Activity> T launchStarted(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(cls, found[0]);
    }

    /**
     * Runs the main looper, letting time pass, until the condition holds (work answers on other
     * threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
    }

    /** The first view of this type under root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the first view under root showing exactly this text. */
    protected static void click(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A small PNG in the app's cache folder. */
    protected File picture(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
