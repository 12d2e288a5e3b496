/*
 * Serves every requested path as a small HTML page, starts a plain activity and the React instance
 * so tests can call the bridge module, and plays page loads into a WebView by hand. startPages
 * runs before each test in a fixed order: start the server, build and resume the activity, create
 * the React context, resume its host on that activity, and only then take the bridge module from
 * the current context. load and follow both end in show, which fetches the page over HTTP, calls
 * the WebView's clients in page-load order, then drains the main looper so work they posted has
 * run before a test asserts.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A page server on 127.0.0.1 whose page at /x is titled "Page /x", the React side played through
 * IMDReactBridgeModule with a plain activity as the screen it runs on, and the page engine:
 * Robolectric's WebView only records what it is asked to load, so {@link #load} and
 * {@link #follow} fetch the page and call the WebView's clients as the real WebView does.
 */
public abstract class WebPageTestSupport extends ApiTestSupport {

    /**
     * Non-greedy, so only the text up to the first closing title tag is captured; since dot does
     * not match a newline by default, the title must sit on one line, as in the pages served here.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");

    /**
     * Started in startPages and shut down in stopPages; JUnit makes a new test instance per test,
     * so each test gets its own server and port.
     */
    protected final MockWebServer pages = new MockWebServer();
    /**
     * The resumed activity handed to React as its host, and the context other screens are started
     * from.
     */
    protected Activity page;
    /**
     * Taken only after the React context has been created and its host resumed.
     */
    protected IMDReactBridgeModule bridge;

    @Before
    public void startPages() throws Exception {
        // Every request gets an HTML reply whatever its method or path; for example GET /news
        // yields the title "Page /news", which tests expect in the action bar.
        pages.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath keeps percent escapes as sent and leaves out any query, so a request
                // for /a?x=1 is titled "Page /a".
                String path = request.getRequestUrl().encodedPath();
                return new MockResponse().setHeader("Content-Type", "text/html")
                        .setBody("<html><head><title>Page " + path + "</title></head><body></body></html>");
            }
        });
        // Port 0 asks the system for a free port; pageUrl reads it back with getPort, so it works
        // only after this start.
        pages.start(InetAddress.getByName("127.0.0.1"), 0);
        // setup takes the activity through create, start and resume, so it is already resumed when
        // React is handed it below.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // The second argument is the default back button handler, left null here.
        manager.onHostResume(page, null);
        bridge = manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    @After
    public void stopPages() throws Exception {
        // A shut-down MockWebServer cannot be started again, which is why each test instance holds
        // a fresh one.
        pages.shutdown();
    }

    /** The URL of a page of the page server. */
    protected String pageUrl(String path) {
        return "http://127.0.0.1:" + pages.getPort() + path;
    }

    /** What a bridge call settled with. */
    public static class Answer implements Promise {
        /**
         * Stays null until resolve is called, so resolving with null looks the same as no answer
         * at all.
         */
        public Object value;
        /**
         * Null until a reject; a code of openWebURL with the message "body is nil" is stored as
         * "openWebURL: body is nil", the form tests compare against.
         */
        public String rejected;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejected = code + ": " + message;
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            // userInfo is dropped, so this form records the same text as the two-argument one.
            reject(code, message);
        }
    }

    /** A bridge call's body from JSON. */
    @SuppressWarnings("unchecked")
    protected static ReadableMap body(String json) {
        // fastjson parses to a JSONObject, which is a Map; the double cast gets past the generic
        // types so makeNativeMap can build the native map, with nested objects such as data
        // becoming nested maps.
        return Arguments.makeNativeMap((Map<String, Object>) (Map<?, ?>) JSON.parseObject(json));
    }

    /** The screen started last, created and resumed. */
    protected static <T extends Activity> T next(Class<T> type) {
        // Runs posted main-thread work first, so a screen started from a post is recorded;
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // The screen is built from the recorded intent, so its extras arrive as the caller put
        // them, and setup takes it to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen's WebView. */
    protected static WebView webView(Activity activity) {
        // Searches from the decor view so a WebView anywhere in the window is found; with several,
        // the first in depth-first order is used.
        List<WebView> found = views(activity.getWindow().getDecorView(), WebView.class);
        assertFalse("no WebView", found.isEmpty());
        return found.get(0);
    }

    /** The views of the type in the tree, depth first. */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A match is added before its children, so results come out in pre-order; each level
        // builds its own list and the parent appends it.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Loads the page the WebView was last asked to load. */
    protected static void load(WebView view) throws Exception {
        // The shadow only records the URL; nothing is fetched until show runs. Fails if the screen
        // never asked for a page.
        String url = shadowOf(view).getLastLoadedUrl();
        assertNotNull("nothing to load", url);
        show(view, url);
    }

    /** The user taps a link of the page; returns whether the WebView went to it. */
    protected static boolean follow(WebView view, String url) throws Exception {
        // The client is asked first, as the real WebView does for a tapped link; true means the
        // client took the link itself, so nothing is shown and false is returned.
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url))) {
            return false;
        }
        show(view, url);
        return true;
    }

    private static void show(WebView view, String url) throws Exception {
        // A real HTTP fetch, so the page server records each shown page and tests can read it with
        // takeRequest.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String html;
        try (InputStream in = connection.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher title = TITLE.matcher(html);
        ShadowWebView shadow = shadowOf(view);
        // Callbacks run in page-load order: started, history entry, progress 100, title, finished;
        // the history entry is pushed before onPageFinished so the history already holds the new
        // page when the client reacts to it.
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.pushEntryToHistory(url);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        // A page without a title tag skips onReceivedTitle, leaving the screen's title as it was.
        if (title.find()) {
            shadow.getWebChromeClient().onReceivedTitle(view, title.group(1));
        }
        shadow.getWebViewClient().onPageFinished(view, url);
        // Runs work the callbacks posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Describes a user tap on a top-level link: main frame, with a gesture, not a redirect, a GET
     * with no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** The user presses and releases the back key. */
    protected static void pressBack(Activity activity) {
        // Both a press and a release are sent, as a real key does, so a screen acting on either
        // key down or key up sees it; idling then runs any navigation or finish it posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
