/*
 * Checks the pin list of my chat with bob, reached through the React info page's pinListSession
 * bridge call. pinAllAndOpenPins pins each message of the chat from the chat screen, waiting for
 * the success toast after each one. It then opens the pin list and waits until the list has as
 * many rows as the history has messages. The tests open a pinned link, unpin a row, forward a
 * pinned picture, and make an unpin fail while the server is down.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.PinList;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.PinListTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.main.MessageListTestSupport;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pinned messages of a chat, opened from its RN info page (bridge pinListSession). */
@RunWith(RobolectricTestRunner.class)
public class PinListSessionActivityTest extends MessageListTestSupport {

    /**
     * Set by pinAllAndOpenPins; the tests read the activities it starts.
     */
    private PinListSessionActivity pins;

    /** Pins each of my chat's messages from the chat screen, then opens the pin list. */
    private RecyclerView pinAllAndOpenPins() {
        openChat();
        for (IMMessage message : myHistory()) {
            // Cleared before each pin so the wait sees this pin's toast and not the previous one.
            ShadowToast.reset();
            chat.pinMsg(message); // the chat screen's long-press "Pin"
            waitUntil("pinned", () -> AndroidKit.getString(R.string.toast_pin_msg_success)
                    .equals(ShadowToast.getTextOfLatestToast()));
        }
        // Asks for the pins of the chat with bob; the team id is left empty for this one-to-one
        // chat.
        openInfoPage().pinListSession(body("imAccid", "me", "imAccidFrom", "bob", "imTidFrom", ""), PROMISE);
        pins = follow(infoPage, PinListSessionActivity.class);
        RecyclerView list = pins.findViewById(R.id.recyclerView);
        int count = myHistory().size();
        // The pins load off the main thread, so the list is checked only once every message of the
        // history is in it.
        waitUntil("pins listed", () -> list.getAdapter().getItemCount() == count);
        idle();
        return list;
    }

    private void unpinFirst(RecyclerView list) {
        // The row's more button opens an action sheet, where the collect_del item unpins.
        row(list, 0).findViewById(R.id.more).performClick();
        tapSheetItem(AndroidKit.getString(R.string.collect_del));
    }

    @Test
    public void pinnedMessagesAreListedOpenedAndUnpinned() {
        textFromBob("hello pin");
        customFromBob("{\"type\":1014,\"id\":1,\"url\":\"https://docs.example/a\"}");
        RecyclerView list = pinAllAndOpenPins();
        // Both rows, the text one and the link card, show the sender line.
        assertEquals(2, findText(list, "bob" + AndroidKit.getString(R.string.send_from)).size());
        assertEquals(1, findText(list, "hello pin").size());

        // Tapping the link row starts the web screen with the link as its URL extra.
        tap(findText(list, "https://docs.example/a").get(0));
        assertEquals("https://docs.example/a",
                shadowOf(pins).getNextStartedActivity().getStringExtra(AgentWebActivity.URL_KEY));

        ShadowToast.reset();
        unpinFirst(list);
        // The row goes at once, before the server replies; the toast waited for below comes with
        // the reply.
        assertEquals(1, list.getAdapter().getItemCount());
        waitUntil("unpinned", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(AndroidKit.getString(R.string.unpin_success), ShadowToast.getTextOfLatestToast());
        // Asks the server for the pins that are left: the link message must remain and the text
        // one must be gone.
        PinList left = run(new PinListTask(), UseCaseRequestFactory.buildPinListRequest("", "bob", "me"))
                .response.getData();
        assertEquals(1, left.getPinList().size());
        assertEquals("custom-type1014-id1", left.getPinList().get(0).getConvert().getType());
    }

    /**
     * A pinned picture opens the contact picker once the app has downloaded it; the server sends
     * it on, from me, to each person and team chosen.
     */
    @Test
    public void pinnedPictureIsForwardedToAPersonAndATeam() throws Exception {
        NimCloud.registerAccount("carol", "t-carol", "Carol");
        String team = NimCloud.createTeam("Sales", "me", "bob");
        // The forward is made by the server, which needs my session there.
        server.signIn("tok-me", "me");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pass.png");
        // The picture file must exist before the image message is built from it.
        Files.write(picture.toPath(), new byte[] {7, 8, 9});
        fromBob(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, picture));
        RecyclerView list = pinAllAndOpenPins();
        row(list, 0).findViewById(R.id.more).performClick();
        tapSheetItem(AndroidKit.getString(R.string.collect_fwd));
        // The picker starts only after the download; peek leaves the intent queued for follow.
        waitUntil("picker", () -> shadowOf(pins).peekNextStartedActivity() != null);
        follow(pins, RnActivity.class); // the contact picker
        // Its answer comes as this broadcast, which Android hands to the receiver with the screen
        // that registered it as context (Robolectric would hand it its ContextImpl).
        Intent chosen = new Intent("BROADCAST_CHOSE_ACTION_BroadcastService")
                .putExtra("BROADCAST_CONTACT_MEMBERS", new String[] {"carol"})
                .putExtra("BROADCAST_CONTACT_GROUPS", new String[] {team});
        for (BroadcastReceiver receiver : shadowOf(pins.getApplication()).getReceiversForIntent(chosen)) {
            receiver.onReceive(pins, chosen);
        }

        // bob's history holds the original picture and then the team forward, as the session id
        // check below confirms; carol's holds only her forward.
        waitUntil("forwarded", () -> NimCloud.historyOf("carol").size() == 1 && NimCloud.historyOf("bob").size() == 2);
        for (IMMessage received : Arrays.asList(NimCloud.historyOf("carol").get(0), NimCloud.historyOf("bob").get(1))) {
            assertEquals("me", received.getFromAccount());
            assertEquals(MsgTypeEnum.image, received.getMsgType());
        }
        assertEquals(team, NimCloud.historyOf("bob").get(1).getSessionId());
    }

    @Test
    public void failedUnpinPutsTheRowBack() throws Exception {
        textFromBob("hello pin");
        RecyclerView list = pinAllAndOpenPins();
        List<Integer> shown = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getItemCount());
            }
        });
        // With the server down, the unpin request fails.
        server.shutdown();
        unpinFirst(list);
        // The observer counts each full data change: first the removal, then the row coming back
        // after the failure.
        waitUntil("row back", () -> shown.size() == 2);
        assertEquals(Arrays.asList(0, 1), shown); // removed at once, back when the server fails
    }
}
