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
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Links typed into a chat (IMSUIKitBridge.getUrl and its checks) and links shown in texts. */
@RunWith(RobolectricTestRunner.class)
public class ChatLinksTest extends ChatTestSupport {

    private static URLSpan[] links(TextView view) {
        return ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
    }

    private static TextView textOf(P2PMessageActivity chat, int position, String start) {
        return view(row(chat, position), TextView.class, t -> t.getText().toString().startsWith(start));
    }

    @Test
    public void aTypedLinkIsSentByTheServerAndALinkInATextOpens() {
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "read http://example.org/page today");
        P2PMessageActivity chat = openChatWithBob();
        URLSpan link = links(textOf(chat, 0, "read"))[0];
        link.onClick(textOf(chat, 0, "read"));
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/page", opened.getDataString());

        type(chat, "http://example.org/news");
        waitFor("the link sent", () -> list(chat).getAdapter().getItemCount() == 1);
        JSONObject sent = JSON.parseObject(server.lastRequest("/user/web/info").getBody().readUtf8());
        assertEquals("http://example.org/news", sent.getString("url"));
        assertEquals(BOB, sent.getString("toId"));
        assertEquals(1, sent.getIntValue("type"));
        // The server sends the link card to Bob from me.
        List<IMMessage> bobs = NimCloud.historyOf(BOB);
        assertEquals(2, bobs.size());
        assertEquals(ME, bobs.get(1).getFromAccount());
        assertEquals("http://example.org/news", text(bobsLastRow()).trim());
    }

    @Test
    public void textAroundALinkIsSentAsTextAndAddressLinksAreLinked() {
        P2PMessageActivity chat = openChatWithBob();
        type(chat, "see http://example.org/news and http://127.0.0.1:8080");
        assertEquals("see http://example.org/news and http://127.0.0.1:8080",
                NimCloud.historyOf(BOB).get(0).getContent());
        Set<String> linked = new HashSet<>();
        for (URLSpan link : links(textOf(chat, 0, "see"))) {
            linked.add(link.getURL());
        }
        assertEquals(new HashSet<>(Arrays.asList("http://example.org/news", "http://127.0.0.1:8080")), linked);
    }
}
