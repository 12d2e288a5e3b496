/*
 * Checks that a merged message in the chat with bob opens MergeListActivity, listing the messages
 * it carries in order. Two texts from bob are received and the chat is opened. The UIKit bridge
 * wraps myHistory's messages into one custom attachment, which is sent back into the same chat.
 * Tapping the merged message's title, built from merge_msg_title with the name Bob, leads to the
 * list.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.MessageListTestSupport;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A merged (multi-forward) message in the chat opens into the messages it carries. */
@RunWith(RobolectricTestRunner.class)
public class MergeListActivityTest extends MessageListTestSupport {

    @Test
    public void mergedMessageOpensIntoTheMessagesItCarries() {
        textFromBob("first words");
        textFromBob("second words");
        openChat();
        MsgAttachment merged = NimUIKit.getNimUIKitBridge().getMergeMsgAttachment(myHistory(), "bob",
                SessionTypeEnum.P2P);
        chat.sendMessage(MessageBuilder.createCustomMessage("bob", SessionTypeEnum.P2P, merged));
        // Idling lets the sent message reach the chat list before its title is looked for.
        idle();

        tap(findText(chat.getWindow().getDecorView(),
                AndroidKit.getString(R.string.merge_msg_title, "Bob")).get(0));
        MergeListActivity screen = follow(chat, MergeListActivity.class);

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, findText(row(list, 0), "first words").size());
        assertEquals(1, findText(row(list, 1), "second words").size());
        // Each row shows the sender's name, so two rows give two matches.
        assertEquals(2, findText(list, "Bob").size());
    }
}
