/*
 * Shows a notification line saying that a team meeting has ended, built from the meeting subject
 * in the attachment. inflateContentView finds the label, and bindContentView formats the
 * meeting_end string with that subject and passes it to MoonUtil, which puts the text into the
 * TextView along with any face expressions and link tags it finds.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.calrelor.im.R;
import com.netease.nim.demo.session.extension.CloseMeetingTimerAttachment;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderCloseTeamMeeting extends MsgViewHolderBase{

    protected TextView notificationTextView;

    public MsgViewHolderCloseTeamMeeting(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    public void bindContentView() {
        CloseMeetingTimerAttachment attachment = (CloseMeetingTimerAttachment) message.getAttachment();
        handleTextNotification(""+context.getString(R.string.meeting_end,attachment.getMeetingSubject()));

    }

    private void handleTextNotification(String text) {
        MoonUtil.identifyFaceExpressionAndATags(context, notificationTextView, text, ImageSpan.ALIGN_BOTTOM);
        // Without LinkMovementMethod, link spans produced by MoonUtil would show but would not
        // respond to taps.
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected boolean isMiddleItem() {
        // Returning true makes the base class treat this as a middle item rather than a left or
        // right bubble.
        return true;
    }
}
