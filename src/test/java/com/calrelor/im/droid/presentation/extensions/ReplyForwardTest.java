/*
 * Drives the long-press menu of a P2P chat with Bob to check replies, single forwards and merged
 * forwards. Each test has Bob send texts through the cloud, opens the chat, picks a menu entry and
 * completes the contact choice. It then reads the cloud histories to see what was actually sent.
 * assertPickerOpened checks that the next activity the app started is RnActivity, and sentTo keeps
 * only what ME sent into one session.
 */
package com.calrelor.im.droid.presentation.extensions;

import static com.calrelor.im.droid.presentation.extensions.enums.LongPress.Forward;
import static com.calrelor.im.droid.presentation.extensions.enums.LongPress.MultipleChoice;
import static com.calrelor.im.droid.presentation.extensions.enums.LongPress.Reply;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.demo.session.extension.MergeAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.uikit.business.session.activity.MsgSelectActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Replies, forwards and merged forwards started from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest extends ChatTestSupport {

    private static IMMessage last(String account) {
        List<IMMessage> history = NimCloud.historyOf(account);
        // With an empty history this asks for index -1 and throws, which fails the test.
        return history.get(history.size() - 1);
    }

    private static void assertPickerOpened(Activity from) {
        // Reading the next started activity consumes it, so a second call looks at the start after
        // it.
        assertEquals(RnActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyQuotesTheMessage() {
        IMMessage question = NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "lunch at noon?");
        P2PMessageActivity chat = openChatWithBob();
        // Row 0 is Bob's question; the reply appears as row 1 and has to show both texts.
        longPress(chat, 0);
        choose(Reply);
        type(chat, "yes");

        ReplyAttachment reply = (ReplyAttachment) last(BOB).getAttachment();
        assertEquals("yes", reply.getText());
        assertEquals("lunch at noon?", reply.getReplyMsgText());
        // The reply points at the quoted message by its server id, kept as a string.
        assertEquals(String.valueOf(question.getServerId()), reply.getIdServer());
        String row = text(row(chat, 1));
        assertTrue(row, row.contains("yes") && row.contains("lunch at noon?"));
    }

    @Test
    public void forwardSendsACopyToTheChosenContact() {
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "pass it on");
        P2PMessageActivity chat = openChatWithBob();
        longPress(chat, 0);
        choose(Forward);
        assertPickerOpened(chat);
        chooseContacts(CAROL);
        assertEquals("pass it on", last(CAROL).getContent());
    }

    /** Each forward sends its own message only, however many came before. */
    @Test
    public void secondForwardSendsOnlyTheSecondMessage() {
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "A");
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "B");
        P2PMessageActivity chat = openChatWithBob();
        longPress(chat, 0);
        choose(Forward);
        chooseContacts(CAROL);
        longPress(chat, 1);
        choose(Forward);
        // The second forward is finished through the bridge, with the team chosen as a group and
        // the confirm title the picker would send. The looper is idled so the send runs before the
        // checks.
        bridge.chooseContactFinish(args("{\"data\":{\"groups\":[{\"teamId\":\"" + teamId + "\"}]},\"context\":{\"data\":"
                + "{\"confirmTitle\":\"" + AndroidKit.getString(R.string.choose) + "\"}}}"), new Answer());
        shadowOf(Looper.getMainLooper()).idle();

        // Carol must hold only A and the team only B, so a forward never resends the message
        // picked for an earlier one.
        assertEquals(asList("A"), sentTo(CAROL));
        assertEquals(asList("B"), sentTo(teamId));
    }

    /** A forward backed out of without choosing anyone sends nothing when a later one is chosen. */
    @Test
    public void forwardAfterABackedOutOneSendsOnlyTheLatestMessage() {
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "A");
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "B");
        P2PMessageActivity chat = openChatWithBob();
        longPress(chat, 0);
        choose(Forward);
        // Nothing ever answers this first picker, so it stands as backed out of.
        assertPickerOpened(chat); // and backed out of: the picker answers nothing
        longPress(chat, 1);
        choose(Forward);
        assertPickerOpened(chat);
        chooseContacts(CAROL);

        assertEquals(asList("B"), sentTo(CAROL));
    }

    /** What I sent in the session, oldest first. */
    private static List<String> sentTo(String sessionId) {
        List<String> texts = new ArrayList<>();
        for (IMMessage message : NimCloud.historyOf(ME)) {
            // Only messages ME sent into the given session count, which leaves out Bob's incoming
            // texts and every other session.
            if (message.getSessionId().equals(sessionId) && ME.equals(message.getFromAccount())) {
                texts.add(message.getContent());
            }
        }
        return texts;
    }

    @Test
    public void checkedMessagesAreForwardedAsOneMergedMessage() {
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "first");
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "second");
        P2PMessageActivity chat = openChatWithBob();
        longPress(chat, 0);
        choose(MultipleChoice);
        // The intent is peeked, not consumed, so next can still open MsgSelectActivity and the
        // result can later be delivered against this same request.
        Intent selecting = shadowOf(chat).peekNextStartedActivityForResult().intent;
        MsgSelectActivity select = next(chat, MsgSelectActivity.class);
        row(select, 1);
        // Ticking the first unchecked box adds a second message to the long-pressed one, which
        // matches the two entries checked at the end.
        view(select.getWindow().getDecorView(), CheckBox.class, b -> !b.isChecked()).performClick();
        view(select.getWindow().getDecorView(), Button.class, b -> b.getText().toString().startsWith("Merge"))
                .performClick();
        assertPickerOpened(select);
        chooseContacts(CAROL);
        // Confirming the dialog sends the merge. The selection screen's result is then handed to
        // the chat by hand, because the two activities were built separately.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(chat).receiveResult(selecting, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The merged message arrives asynchronously, so the test waits until Carol's latest
        // message carries a MergeAttachment.
        waitFor("the merged message", () -> last(CAROL).getAttachment() instanceof MergeAttachment);

        MergeAttachment merged = (MergeAttachment) last(CAROL).getAttachment();
        assertEquals(2, merged.getMsgSimples().size());
        // Each entry is the sender's display name, a colon and the text, kept in the original
        // order.
        assertEquals("Bob:first", merged.getMsgSimples().get(0).getText());
        assertEquals("Bob:second", merged.getMsgSimples().get(1).getText());
    }
}
