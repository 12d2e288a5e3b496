package com.calrelor.im.droid.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.main.activity.WelcomeActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.calrelor.im.standin.ApiServer;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NimApplication;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app as a phone runs it, on the stand-ins: the API stand-in, an IM cloud with the user
 * (alice) and a colleague (bob), and the manifest's App started against them. Screens open the way
 * Android opens them: the intent a screen starts is built into the next screen (the manifest
 * resolving intents without a class), the screen below is paused and stopped, and finished ones are
 * destroyed.
 */
public class AppStart {

    public static final String ACCOUNT = "alice";
    public static final String IM_TOKEN = "im-token-1";
    public static final String API_TOKEN = "api-token-1";

    public final ApiServer server = new ApiServer();
    /** The IM cloud's accounts and their tokens, set up anew for every process start. */
    public final Map<String, String> imTokens = new HashMap<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();

    public AppStart() throws Exception {
        imTokens.put(ACCOUNT, IM_TOKEN);
        imTokens.put("bob", "im-token-2");
        server.start();
        startProcess();
    }

    /**
     * A new process of the app: of the last one only the saved files are left, and the IM client
     * is logged out; then Android creates the manifest's application. (Robolectric created App
     * before the test set up the stand-ins, so it is started once more here.)
     */
    public void startProcess() {
        endProcess();
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(Application.class, app, "mActivityLifecycleCallbacks", new ArrayList<>());
        ReflectionHelpers.setStaticField(WelcomeActivity.class, "firstEnter", true);
        ReflectionHelpers.setStaticField(TabBarHelper.class, "showItems", null);
        ReflectionHelpers.setStaticField(TabBarHelper.class, "hideItems", null);
        MainActivity.isFirstIn = true;
        DemoCache.setAccount(null);
        NimCloud.reset();
        for (Map.Entry<String, String> account : imTokens.entrySet()) {
            String name = account.getKey();
            NimCloud.registerAccount(name, account.getValue(), name.substring(0, 1).toUpperCase() + name.substring(1));
        }
        // Built in is only the first API base; the update check hands out the others.
        Constants.AssetApi = server.url();
        Constants.UserApi = Constants.websocket = Constants.CalApi = Constants.SpaceApi = "";
        Constants.ToolsApi = Constants.GApi = "";
        shadowOf(app).clearNextStartedActivities();
        started.clear();
        app.onCreate();
    }

    public void stop() throws Exception {
        endProcess();
        server.shutdown();
    }

    private void endProcess() {
        for (ActivityController<? extends Activity> screen : screens) {
            end(screen);
        }
        NimApplication.stopOnlineHeart();
        WebSocketHandler.getInstance().close();
        idle();
    }

    /** Taps the launcher icon. */
    public <T extends Activity> T launch() {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The user signs in on a cold start as a new user does; returns the main screen. */
    public MainActivity signIn() {
        launch();
        next();
        loginSuccess(team(ACCOUNT, IM_TOKEN));
        return next();
    }

    /** Opens the screen the intent names or, without a class, the one the manifest routes it to. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(
                    new Intent(intent).setPackage(app.getPackageName()), 0);
            if (info == null) {
                throw new AssertionError("the manifest routes no screen for " + intent);
            }
            intent.setClassName(app, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> screen : screens) {
                end(screen);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && find(cls) != null) {
            ActivityController<? extends Activity> existing = find(cls);
            for (int i = screens.size() - 1; screens.get(i) != existing; i--) {
                end(screens.get(i));
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                existing.newIntent(intent);
                show(existing);
                idle();
                return (T) existing.get();
            }
            end(existing);
        }
        ActivityController<? extends Activity> below = top();
        if (below != null && state(below) == Lifecycle.State.RESUMED) {
            below.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        screens.add(next);
        if (below != null && state(below).isAtLeast(Lifecycle.State.STARTED)) {
            below.stop();
        }
        closeFinished();
        idle();
        return (T) next.get();
    }

    /**
     * Runs the main looper, letting time pass and the API calls answer, until screens were
     * started, then opens them in the order they were started; goes on so while the last one
     * finishes at once. Returns the screen that stays in front; fails after 10 s without one.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() {
        Activity shown;
        do {
            List<Intent> intents = new ArrayList<>(started());
            started.clear();
            shown = null;
            for (Intent intent : intents) {
                shown = open(intent);
            }
        } while (shown.isFinishing());
        return (T) shown;
    }

    /** Waits as next() does; the intents of the screens started since, oldest first. */
    public List<Intent> started() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            List<Intent> newer = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                newer.add(0, intent); // Robolectric hands out the newest first
            }
            started.addAll(newer);
            return !started.isEmpty();
        }, "no screen was started");
        return started;
    }

    /** The screen in front, or null when the app shows none. */
    private ActivityController<? extends Activity> top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (state(screens.get(i)) != Lifecycle.State.DESTROYED) {
                return screens.get(i);
            }
        }
        return null;
    }

    /** Finished screens go; the one then in front comes back. */
    private void closeFinished() {
        boolean closed = false;
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && state(screen) != Lifecycle.State.DESTROYED) {
                end(screen);
                closed = true;
            }
        }
        if (closed && top() != null) {
            show(top());
        }
    }

    /** The user goes to the home screen. */
    public void home() {
        ActivityController<? extends Activity> top = top();
        top.pause().stop();
        idle();
    }

    /** The user comes back to the app. */
    public void returnToApp() {
        show(top());
        idle();
    }

    private ActivityController<? extends Activity> find(Class<?> cls) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().getClass() == cls && state(screen) != Lifecycle.State.DESTROYED) {
                return screen;
            }
        }
        return null;
    }

    private static Lifecycle.State state(ActivityController<? extends Activity> screen) {
        return ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
    }

    private static void show(ActivityController<? extends Activity> screen) {
        if (state(screen) == Lifecycle.State.CREATED) {
            screen.restart();
        }
        if (state(screen) != Lifecycle.State.RESUMED) {
            screen.resume();
        }
    }

    private static void end(ActivityController<? extends Activity> screen) {
        if (state(screen) == Lifecycle.State.RESUMED) {
            screen.pause();
        }
        if (state(screen).isAtLeast(Lifecycle.State.STARTED)) {
            screen.stop();
        }
        if (state(screen) != Lifecycle.State.DESTROYED) {
            screen.destroy();
        }
    }

    /** The app's bridge module, as the JS side of the React pages reaches it. */
    public static IMDReactBridgeModule bridge() {
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /**
     * The team the login page hands loginSuccess after the server signed the user in: its IM login,
     * API token and menus (Workbench, Messages, Contacts and Me on the tab bar, Calendar under
     * "More").
     */
    public static Map<String, Object> team(String imAccid, String imToken) {
        Map<String, Object> team = new HashMap<>();
        team.put("imAccid", imAccid);
        team.put("imToken", imToken);
        team.put("token", API_TOKEN);
        team.put("teamMemberId", "m-" + imAccid);
        team.put("menuLayoutList", Arrays.asList(menu(101, "Workbench"), menu(111, "Messages"),
                menu(121, "Contacts"), menu(161, "Me")));
        team.put("notConfigLayouts", Arrays.asList(menu(131, "Calendar")));
        return team;
    }

    private static Map<String, Object> menu(int id, String name) {
        Map<String, Object> menu = new HashMap<>();
        menu.put("id", id);
        menu.put("name", name);
        return menu;
    }

    /** The login page calls loginSuccess with the team. */
    public static JsPromise loginSuccess(Map<String, Object> team) {
        Map<String, Object> body = new HashMap<>();
        body.put("data", team);
        JsPromise promise = new JsPromise();
        bridge().loginSuccess(Arguments.makeNativeMap(body), promise);
        return promise;
    }

    /** The JS side's promise: what the native method answered. */
    public static class JsPromise implements Promise {
        public Object resolved;
        public String rejected;

        @Override
        public void resolve(Object value) {
            resolved = value;
        }

        @Override
        public void reject(String code, String message) {
            rejected = code + ": " + message;
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message);
        }
    }

    /**
     * What a person sees of the screen: the texts of the text views on screen, in view order, a
     * React page as "component(entry point)".
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof ReactRootView && ((ReactRootView) view).getAppProperties() != null) {
            texts.add(((ReactRootView) view).getJSModuleName() + "(" + entryPoint((ReactRootView) view) + ")");
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static String entryPoint(ReactRootView page) {
        int code = page.getAppProperties().getInt("entrypoint", -1);
        for (IMDReactBridgeEntryPoint entryPoint : IMDReactBridgeEntryPoint.values()) {
            if (entryPoint.getCode() == code) {
                return entryPoint.name();
            }
        }
        return String.valueOf(code);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting time pass, until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition, String failure) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
