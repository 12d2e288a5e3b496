/*
 * Tests links in chat under Robolectric. A received text shows its addresses as URLSpans, and
 * clicking one starts an ACTION_VIEW intent. A typed message that is only a link goes to the
 * server's /user/web/info with the target account. The server fetches the page title and delivers
 * a ShareUrlAttachment card to both sides. Text with words around its links is sent unchanged as
 * plain text, with each address linked.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Links typed into a chat (IMSUIKitBridge.getUrl and its checks) and links shown in texts. */
@RunWith(RobolectricTestRunner.class)
public class ChatLinksTest extends ChatTestSupport {

    /**
     * Collects every URLSpan over the whole text; the cast expects the view's text to be Spanned,
     * as it is once links are applied.
     */
    private static URLSpan[] links(TextView view) {
        return ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
    }

    /**
     * Picks out the TextView in a row whose text starts with the given prefix, so the message body
     * is found rather than a name or time view.
     */
    private static TextView textOf(P2PMessageActivity chat, int position, String start) {
        return view(row(chat, position), TextView.class, t -> t.getText().toString().startsWith(start));
    }

    /** The server sends a typed link on as its card, titled with the page's title, to both sides. */
    @Test
    public void aTypedLinkIsSentByTheServerAndALinkInATextOpens() throws Exception {
        // The message is sent before the chat opens, so it is row 0.
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "read http://example.org/page today");
        P2PMessageActivity chat = openChatWithBob();
        URLSpan link = links(textOf(chat, 0, "read"))[0];
        // The span's click starts an activity, which the shadow records instead of launching.
        link.onClick(textOf(chat, 0, "read"));
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/page", opened.getDataString());

        MockWebServer site = new MockWebServer(); // hosts that are not this machine are reached through it
        site.enqueue(new MockResponse().setBody("<html><head><title>Team news</title></head></html>"));
        // Port 0 lets the system pick a free port, which getPort then reports.
        site.start(InetAddress.getByName("127.0.0.1"), 0);
        // With these proxy properties, the title fetch for example.org goes to the mock site,
        // which answers with a page titled "Team news".
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        try {
            type(chat, "http://example.org/news");
            MsgAdapter rows = (MsgAdapter) list(chat).getAdapter();
            // The card arrives asynchronously as row 1, after the received text in row 0.
            waitFor("my copy of the card", () -> rows.getItemCount() == 2
                    && rows.getItem(1).getAttachment() instanceof ShareUrlAttachment);
            assertEquals("Team news", ((ShareUrlAttachment) rows.getItem(1).getAttachment()).getTitle());
        } finally {
            // The proxy properties are cleared in finally so that later tests reach hosts directly
            // even if an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            site.shutdown();
        }
        // The card's row shows the URL itself as its text.
        assertEquals("http://example.org/news", text(row(chat, 1)).trim());
        JSONObject sent = JSON.parseObject(server.lastRequest("/user/web/info").getBody().readUtf8());
        assertEquals("http://example.org/news", sent.getString("url"));
        assertEquals(BOB, sent.getString("toId"));
        // The body of /user/web/info carries the url, the target account as toId, and type 1.
        assertEquals(1, sent.getIntValue("type"));
        // The server sends the link card to Bob from me.
        List<IMMessage> bobs = NimCloud.historyOf(BOB);
        // The other account's history holds the earlier text and then the card.
        assertEquals(2, bobs.size());
        assertEquals(ME, bobs.get(1).getFromAccount());
        assertEquals("Team news", ((ShareUrlAttachment) bobs.get(1).getAttachment()).getTitle());
        assertEquals("http://example.org/news", text(bobsLastRow()).trim());
    }

    @Test
    public void textAroundALinkIsSentAsTextAndAddressLinksAreLinked() {
        P2PMessageActivity chat = openChatWithBob();
        type(chat, "see http://example.org/news and http://127.0.0.1:8080");
        // The whole typed text, links included, goes out as one message with its content
        // unchanged.
        assertEquals("see http://example.org/news and http://127.0.0.1:8080",
                NimCloud.historyOf(BOB).get(0).getContent());
        // A set makes the check ignore span order; the IP address with a port is linked as well.
        Set<String> linked = new HashSet<>();
        for (URLSpan link : links(textOf(chat, 0, "see"))) {
            linked.add(link.getURL());
        }
        assertEquals(new HashSet<>(Arrays.asList("http://example.org/news", "http://127.0.0.1:8080")), linked);
    }
}
