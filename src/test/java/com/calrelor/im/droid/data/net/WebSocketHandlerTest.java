/*
 * Exercises WebSocketHandler against the socket endpoint that ApiServer serves at
 * Constants.websocket. Each test builds a React context from the App's ReactNativeHost. It opens
 * the socket through getInstance(url, context).socketInit, then sends the way a page does via
 * IMDReactBridgeModule.sendMessageToSocket. Delivery shows up as a SocketDashboardOnMsg event
 * among the context's emitted events. The singleton handler is closed after every test, so each
 * test starts without an open socket.
 */
package com.calrelor.im.droid.data.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEnum;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.standin.ApiServer;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The socket to the API stand-in, driven the way the app does: opened by the app, used by the RN pages. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketHandlerTest extends ApiTestSupport {

    private ReactContext rn;
    /**
     * Set by the page promise's resolve, which may run off the test thread, hence volatile; it is
     * read only after the echo has arrived.
     */
    private volatile Object resolved;

    @Before
    public void startReact() {
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // Every helper needs this context, both to reach the bridge module and to read emitted
        // events.
        rn = manager.getCurrentReactContext();
    }

    @After
    public void closeSocket() {
        WebSocketHandler.getInstance().close();
    }

    /** The RN page's sendMessageToSocket call. */
    private void sendFromPage(String msg) {
        // The map has the shape JS sends, {data: {msg}}. Rejections are ignored; success is seen
        // through resolved instead.
        rn.getNativeModule(IMDReactBridgeModule.class).sendMessageToSocket(
                Arguments.makeNativeMap(Map.of("data", Map.of("msg", msg))), new Promise() {
                    @Override
                    public void resolve(Object value) {
                        resolved = value;
                    }

                    @Override
                    public void reject(String code, String message) {
                    }

                    @Override
                    public void reject(String code, String message, WritableMap userInfo) {
                    }
                });
    }

    /** Whether the message reached the RN pages as SocketDashboardOnMsg within a second. */
    private boolean pageGot(String msg) {
        // Polls for up to one second. Each pass runs queued main-looper work, so socket callbacks
        // posted there can emit, then scans every event emitted so far; an earlier matching event
        // also counts.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ReactContext.EmittedEvent e : rn.getEmittedEvents()) {
                if (e.getName().equals(IMDReactBridgeEnum.SocketDashboardOnMsg.name())
                        && msg.equals(((ReadableMap) e.getParams()).getString("android"))) {
                    return true;
                }
            }
            // Yielding lets the socket threads deliver before the next pass.
            Thread.yield();
        }
        return false;
    }

    @Test
    public void pageTalksThroughTheSocketUntilItIsClosed() {
        // The no-argument getInstance used below and in closeSocket reaches the handler set up
        // here.
        WebSocketHandler.getInstance(Constants.websocket, RuntimeEnvironment.getApplication()).socketInit();
        sendFromPage("{\"ping\":1}");
        assertTrue(pageGot("{\"ping\":1}")); // the stand-in sends it back to every open socket
        assertTrue(((ReadableMap) resolved).getBoolean("success"));

        WebSocketHandler.getInstance().close();
        // Once the socket is closed, send returns false for the message.
        assertFalse(WebSocketHandler.getInstance().send("{\"ping\":2}"));
    }

    @Test
    public void refusedSocketIsDroppedSoTheNextInitConnects() {
        // Same address with another path, which the server refuses, so this first socket fails.
        String refused = Constants.websocket.replace(ApiServer.SOCKET_PATH, "/gone");
        WebSocketHandler.getInstance(refused, RuntimeEnvironment.getApplication()).socketInit();
        WebSocketHandler handler = WebSocketHandler.getInstance(Constants.websocket, RuntimeEnvironment.getApplication());
        // Up to ten rounds of init, send and a one-second pageGot wait, which gives the refused
        // socket about ten seconds to fail before the test gives up.
        for (int i = 0; i < 10; i++) { // socketInit does nothing until the refused socket has failed
            handler.socketInit();
            handler.send("again");
            if (pageGot("again")) {
                return;
            }
        }
        throw new AssertionError("no socket after the refused one");
    }
}
