/*
 * Tests the long-press menu of chat messages. longPress returns the LongPress actions offered for
 * a row, in order, and choose picks one from the open menu. Effects are then checked on the
 * clipboard, the fake server's requests, the started activities or the message list. A received
 * text gets the full menu. Withdraw appears for one's own messages and for other members' messages
 * in a team one owns. Custom message kinds get shorter menus.
 */
package com.calrelor.im.droid.presentation.extensions;

import static com.calrelor.im.droid.presentation.extensions.enums.LongPress.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.calrelor.im.droid.data.pojo.Collect;
import com.calrelor.im.droid.domian.interactor.CollectionListTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.extensions.enums.LongPress;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The long-press menu of a chat message (IMSUIKitBridge.showLongClickAction) and its actions. */
@RunWith(RobolectricTestRunner.class)
public class LongPressActionsTest extends ChatTestSupport {

    @Test
    public void menuOfAReceivedTextActsOnTheMessage() {
        IMMessage hi = NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "hi there");
        P2PMessageActivity chat = openChatWithBob();

        // The list comparison fixes both the set of actions and their order.
        assertEquals(Arrays.asList(Forward, Reply, Pin, Collection, MultipleChoice, ToTask, Del, Copy),
                longPress(chat, 0));
        // Copy puts the message text on the primary clip.
        choose(Copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(chat, 0);
        choose(Collection);
        // The collect request is asynchronous, so the test waits for /user/collect/msg before
        // reading the list back.
        waitFor("the collection", () -> server.lastRequest("/user/collect/msg") != null);
        List<Collect> collected = run(new CollectionListTask(), UseCaseRequestFactory.buildCollectionListRequest())
                .response.getData().getCollectList();
        // A collected item stores the message's server id as a string, together with the converted
        // text.
        assertEquals(String.valueOf(hi.getServerId()), collected.get(0).getBookmarkMsgid());
        assertEquals("hi there", collected.get(0).getConvert().getText());

        longPress(chat, 0);
        choose(Pin);
        waitFor("the pin", () -> server.lastRequest("/user/pin/msg") != null);
        // After pinning, the menu offers UnPin in place of Pin, and unpinning swaps them back.
        assertTrue(longPress(chat, 0).contains(UnPin));
        choose(UnPin);
        waitFor("the unpin", () -> server.lastRequest("/user/un/pin") != null);
        assertTrue(longPress(chat, 0).contains(Pin));

        // The menu opened by the last longPress is still showing, so ToTask is chosen from it.
        choose(ToTask);
        waitFor("the task page", () -> shadowOf(chat).peekNextStartedActivity() != null);
        // The task page is an RnActivity whose launchOptions bundle nests the task fields under
        // data.
        Bundle task = next(chat, RnActivity.class).getIntent().getBundleExtra("launchOptions").getBundle("data");
        assertEquals("hi there", task.getString("toTaskName"));
        assertEquals("m-bob", task.getString("fromId"));

        longPress(chat, 0);
        choose(Del);
        assertEquals(0, list(chat).getAdapter().getItemCount());
        // Deleting removes the row and leaves the ME history empty.
        assertTrue(NimCloud.historyOf(ME).isEmpty());
    }

    @Test
    public void ownMessagesAndATeamOwnersMayBeRecalled() {
        P2PMessageActivity chat = openChatWithBob();
        type(chat, "sent by me");
        List<LongPress> menu = longPress(chat, 0);
        // A text the user sent offers Withdraw, and choosing it removes the row.
        assertTrue(menu.contains(Withdraw));
        choose(Withdraw);
        assertEquals(0, list(chat).getAdapter().getItemCount());

        // Bob owns this team, so he may recall Carol's messages there and Carol may not.
        String bobsTeam = NimCloud.createTeam("Bob's", BOB, ME, CAROL);
        NimCloud.as(CAROL).sendText(bobsTeam, SessionTypeEnum.Team, "from carol");
        bridge.startGroupChat(body("{\"teamId\":\"" + bobsTeam + "\"}"), new Answer());
        // In the BOB team the user is not the owner, so Withdraw is absent for CAROL's message.
        assertFalse(longPress(next(page, TeamMessageActivity.class), 0).contains(Withdraw));
        NimCloud.as(CAROL).sendText(teamId, SessionTypeEnum.Team, "in my team");
        bridge.startGroupChat(body("{\"teamId\":\"" + teamId + "\"}"), new Answer());
        // In teamId, the test's own team, the same kind of message from CAROL does offer Withdraw.
        assertTrue(longPress(next(page, TeamMessageActivity.class), 0).contains(Withdraw));
    }

    @Test
    public void customMessagesGetTheirKindsMenu() {
        // Four custom messages of types 1060, 1010, 1014 and 1055 fill rows 0 to 3 in the order
        // sent.
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1060,\"id\":1,\"knowledgeBaseName\":\"KB\"}");
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1010,\"id\":1,\"eventTitle\":\"Review\"}");
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1014,\"id\":5,\"examName\":\"Quiz\"}");
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1055,\"announcement\":\"News\"}");
        P2PMessageActivity chat = openChatWithBob();
        // Type 1060 gets Reply, ToTask and Del; type 1010 loses ToTask; type 1014 gets Forward and
        // MultipleChoice; type 1055 gets Del alone.
        assertEquals(Arrays.asList(Reply, ToTask, Del), longPress(chat, 0));
        assertEquals(Arrays.asList(Reply, Del), longPress(chat, 1));
        assertEquals(Arrays.asList(Forward, Reply, MultipleChoice, Del), longPress(chat, 2));
        assertEquals(Arrays.asList(Del), longPress(chat, 3));
    }
}
