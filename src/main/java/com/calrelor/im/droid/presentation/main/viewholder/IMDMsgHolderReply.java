/*
 * Renders a reply message bubble on top of the base holder. inflateContentView finds the
 * quoted-reply and content views. bindContentView then casts the message attachment to a reply
 * attachment, shows the quoted text as plain text, and runs the body text through emoji
 * recognition with clickable links. Inflating must come before binding, since binding writes to
 * the views found there.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.im.R;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class IMDMsgHolderReply extends IMDMsgHolderBaseAdapter {

    private TextView reply, content;

    private ReplyAttachment replyAttachment;

    public IMDMsgHolderReply(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        reply = findViewById(R.id.reply);
        content = findViewById(R.id.content);
    }

    @Override
    public void bindContentView() {
        super.bindContentView();
        layoutDirection();
        // The cast expects a reply attachment; any other attachment type throws a
        // ClassCastException here.
        replyAttachment = (ReplyAttachment) getMsgAttachment();
        reply.setText(replyAttachment.getReplyMsgText());
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), content, replyAttachment.getText(), 0);
        // LinkMovementMethod makes link spans inside the content respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void layoutDirection() {
        // Colour and padding are set on every bind. Padding order is left, top, right, bottom: 15,
        // 8, 10 and 8 dp, each converted to pixels by ScreenUtil.
        content.setTextColor(Color.BLACK);
        content.setPadding(
                ScreenUtil.dip2px(15),
                ScreenUtil.dip2px(8),
                ScreenUtil.dip2px(10),
                ScreenUtil.dip2px(8)
        );
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_reply;
    }
}
