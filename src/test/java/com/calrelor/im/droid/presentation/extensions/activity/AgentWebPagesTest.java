/*
 * Drives the web screen end to end: each test opens it from the bridge, from a link in a chat, or
 * through its newInstance helper, then builds the started screen with next, finds its WebView and
 * plays the page in with load. chatWithLink sets up accounts, delivers a link message and opens
 * the chat, and tapLink lays out the chat's list and clicks the row showing the link. Assertions
 * read the page server's recorded requests, the action bar, the WebView shadow's history and
 * script, the toast, and events emitted on the React context.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.WebPageTestSupport;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/** AgentWebActivity opened from the bridge and from chat, its back key, and the page's bridge to the app. */
@RunWith(RobolectricTestRunner.class)
public class AgentWebPagesTest extends WebPageTestSupport {

    @Test
    public void openWebUrlFromTheBridgeShowsThePageAndItsTitle() throws Exception {
        Answer answer = new Answer();
        // The URL sits inside data, the shape openWebURL reads its body in.
        bridge.openWebURL(body("{\"data\":{\"url\":\"" + pageUrl("/news") + "\"}}"), answer);
        AgentWebActivity screen = next(AgentWebActivity.class);
        load(webView(screen));

        // takeRequest returns the earliest request the server got, so this shows load fetched
        // exactly the URL the bridge passed.
        assertEquals("/news", pages.takeRequest().getPath());
        // The title comes from the page through onReceivedTitle: /news is served as "Page /news".
        assertEquals("Page /news", screen.getSupportActionBar().getTitle().toString());
        assertTrue(screen.getSupportActionBar().isShowing());
    }

    @Test
    public void linkInChatOpensThePage() throws Exception {
        P2PMessageActivity chat = chatWithLink(pageUrl("/shared"));
        tapLink(chat, pageUrl("/shared"));
        AgentWebActivity screen = next(AgentWebActivity.class);
        load(webView(screen));

        assertEquals("/shared", pages.takeRequest().getPath());
        assertEquals("Page /shared", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backKeyGoesBackInThePageFirstThenCloses() throws Exception {
        // Started from the plain activity; next then builds the screen from the intent this
        // records.
        AgentWebActivity.newInstance(page, pageUrl("/a"));
        AgentWebActivity screen = next(AgentWebActivity.class);
        WebView view = webView(screen);
        load(view);
        // true means the client let the link through, so the history now holds /b after /a.
        assertTrue(follow(view, pageUrl("/b")));

        // First back: the WebView has history, so it goes back to /a and the screen stays; second
        // back: nothing is left to go back to, so the screen finishes.
        pressBack(screen);
        assertEquals(pageUrl("/a"), view.getOriginalUrl());
        assertFalse(screen.isFinishing());

        pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageCallsTheAppAndTheAnswerRunsInThePage() throws Exception {
        AgentWebActivity.newInstance(page, pageUrl("/form"));
        WebView view = webView(next(AgentWebActivity.class));
        load(view);

        // The object the screen registered for page scripts under the name "android".
        Object app = shadowOf(view).getJavascriptInterface("android");
        // Looked up by name and a single string argument, as a page script reaches it; the
        // annotation check matters because a WebView exposes only annotated methods to page
        // scripts.
        Method call = app.getClass().getMethod("H5BridgeAction", String.class);
        assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
        call.setAccessible(true); // the WebView calls through JNI, which skips access checks
        call.invoke(app, "{\"action\":\"read\"}");
        // The page's call surfaces as the latest event emitted on the React context, with the raw
        // string passed through under params.
        ReactContext.EmittedEvent event = last(App.getInstance().getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getEmittedEvents());
        assertEquals("IMDH5BridgeAction", event.getName());
        assertEquals("{\"action\":\"read\"}", ((ReadableMap) event.getParams()).getString("params"));

        Answer answer = new Answer();
        // The answer travels the other way: the script in data is evaluated in the page once
        // idling lets the posted evaluation run.
        bridge.H5BridgeAction(body("{\"data\":\"window.onApp('done')\"}"), answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onApp('done')", shadowOf(view).getLastEvaluatedJavascript());
        assertNull(answer.rejected);
    }

    @Test
    public void emptyAndNonWebUrlsLoadNothing() throws Exception {
        // The bridge opens the screen without a url: no page is asked for; the given title shows.
        bridge.openWebURL(body("{\"data\":{\"title\":\"Help\"}}"), new Answer());
        AgentWebActivity screen = next(AgentWebActivity.class);
        WebView view = webView(screen);
        // With no url the screen never asks for a page, so the shadow has recorded none.
        assertNull(shadowOf(view).getLastLoadedUrl());
        assertEquals("Help", screen.getSupportActionBar().getTitle().toString());
        Answer noBody = new Answer();
        // A body without data is rejected and no screen is started for it.
        bridge.openWebURL(body("{}"), noBody);
        assertEquals("openWebURL: body is nil", noBody.rejected);

        // A page's link to another scheme stays out of the WebView and is offered to other apps.
        AgentWebActivity.newInstance(page, pageUrl("/contact"));
        view = webView(next(AgentWebActivity.class));
        load(view);
        // false means the client took the link, so show never ran and the WebView still shows
        // /contact.
        assertFalse(follow(view, "tel:5550100"));
        assertEquals(pageUrl("/contact"), view.getOriginalUrl());
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());

        // A chat link that is not a web address opens no screen.
        tapLink(chatWithLink("tel:5550100"), "tel:5550100");
        // null because no intent was recorded after next consumed the chat screen's.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Bob sends me a link; my chat with him, opened. */
    private P2PMessageActivity chatWithLink(String url) {
        // The cloud is reached through static calls, so reset clears accounts and messages earlier
        // calls left behind.
        NimCloud.reset();
        NimCloud.registerAccount("me", "t-me", "Me");
        NimCloud.registerAccount("bob", "t-bob", "Bob");
        SessionHelper.init();
        NimUIKit.login(new LoginInfo("me", "t-me"), null);
        DemoCache.setAccount("me");
        // Built with the app's own attachment parser, so the message carries the url the way a
        // received one would.
        String json = "{\"type\":1014,\"id\":1,\"url\":\"" + url + "\"}";
        NimCloud.as("bob").send(MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P,
                new CustomAttachParser().parse(json)));
        // Opens the chat with the sender from the plain activity; next builds that chat screen.
        NimUIKit.startP2PSession(page, "bob");
        return next(P2PMessageActivity.class);
    }

    /** Taps the chat's message that shows the text. */
    private static void tapLink(P2PMessageActivity chat, String text) {
        RecyclerView list = views(chat.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Rows exist only after the list is measured and laid out; a width of 1080 and an AT_MOST
        // height of 100000 pixels let every row of this short chat be bound so its text can be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        for (TextView shown : views(list, TextView.class)) {
            // contentEquals compares by characters, so styled text shown in the view still matches
            // the plain string.
            if (text.contentEquals(shown.getText())) {
                View v = shown;
                // Climbs from the text to the nearest ancestor with a click listener, which is
                // where the row handles a tap.
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        // Reached only when no text view in the list shows the text.
        throw new AssertionError("no message shows " + text);
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, which here would mean nothing was emitted.
        return list.get(list.size() - 1);
    }
}
