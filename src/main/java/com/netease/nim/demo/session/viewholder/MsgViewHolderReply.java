/*
 * Renders a chat message that quotes an earlier message, with the quoted text in `reply` and the
 * new text in `content`. `bindContentView` stores the attachment and calls `setReplyMsgData`,
 * which first shows the quoted text in grey with no click handler. It then asks the message
 * service, asynchronously, for the quoted message by its key. When the result arrives and the
 * holder is still bound to the same attachment, `canClicked` decides from the message and
 * attachment types whether tapping the quote opens it. If it does, the tap builds a new view
 * holder for that message by reflection and runs its item click.
 */
package com.netease.nim.demo.session.viewholder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.App;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.ControlClickSpanTextView;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 引用消息
 */
public class MsgViewHolderReply extends MsgViewHolderBase {

    private ControlClickSpanTextView reply;
    private TextView content;

    /**
     * Reassigned on every bind, so async callbacks can compare it with their own snapshot to tell
     * whether the holder has since been rebound to another message.
     */
    private ReplyAttachment replyAttachment;

    public MsgViewHolderReply(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        reply = view.findViewById(R.id.reply);
        content = view.findViewById(com.faceunity.R.id.content);
    }

    @Override
    public void bindContentView() {
        // Throws ClassCastException if the message's attachment is not a ReplyAttachment.
        replyAttachment = (ReplyAttachment) message.getAttachment();
        setReplyMsgData();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
            }
        });

        // Puts the reply's own text, with emoji, into `content`; LinkMovementMethod makes its link
        // spans tappable, and long click goes to the base class's listener.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), content, replyAttachment.getText(), 0);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setOnLongClickListener(longClickListener);

        NimUIKit.getNimUIKitBridge().setTextViewAutoLink(reply);
    }

    /**
     * 拉取被引用消息内容并设置
     */
    private void setReplyMsgData() {
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), reply, replyAttachment.getReplyMsgText(), 0);
        // A recycled holder may still carry the previous message's click listener, so it is
        // cleared before the async lookup can set a new one.
        reply.setOnClickListener(null);
        reply.setTextColor(Color.parseColor("#91919F"));
        // Snapshot captured by the callback and checked against the field when the result returns.
        final ReplyAttachment requestedAttachment = replyAttachment;

        List<MessageKey> messageKeyList = new ArrayList<>();
        String from = replyAttachment.getFrom();
        long time = replyAttachment.getTime();
        String to = replyAttachment.getTo();
        String idServer = replyAttachment.getIdServer();
        // Any scene other than "team", including null, is treated as a one-to-one session.
        SessionTypeEnum ste = "team".equals(replyAttachment.getScene()) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        // Long.parseLong throws NumberFormatException for a null or non-numeric server id, and
        // nothing here catches it.
        messageKeyList.add(new MessageKey(ste, from, to, time, Long.parseLong(idServer), null));
        // This is asynchronous. On failure, exception or an empty result, canClicked is never
        // called and the reply view keeps the grey, non-clickable state set above.
        NIMClient.getService(MsgService.class).pullHistoryById(messageKeyList, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                // If the view was scrolled away and reused while the pull was in flight, the field
                // now holds another attachment and this stale result is dropped.
                if (requestedAttachment != replyAttachment) {
                    return;
                }
                // Only the first returned message is used.
                if (param.size() > 0) {
                    IMMessage message = param.get(0);
                    canClicked(message);
                }
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * 判断被回复消息是否可点击
     */
    private void canClicked(IMMessage msg) {
        boolean canClick = false;
        switch (msg.getMsgType()) {
            case image:
            case video:
                canClick = true;
                break;
            default:
        }
        // custom attachments are clickable only for these types, regardless of message type
        if (msg.getAttachment() != null && msg.getAttachment() instanceof CustomAttachment) {
            int type = ((CustomAttachment) msg.getAttachment()).getType();
            switch (type) {
                case 1004:
                case 1012:
                case 1014:
                case 1051:
                case 1055:
                    canClick = true;
                    break;
                default:
                    // An image message whose attachment is a CustomAttachment of an unlisted type
                    // ends up false, overriding the image/video result above.
                    canClick = false;
            }
        }
        if (canClick) {
            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Class<?> viewHolderByType = MsgViewHolderFactory.getViewHolderByType(msg);
                        // getConstructor only finds a public constructor taking the adapter; if it
                        // is missing or instantiation fails, the trace is printed and the tap does
                        // nothing.
                        MsgViewHolderBase viewHolder = (MsgViewHolderBase) viewHolderByType.getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(adapter);
                        // The new holder receives the message and context but no view and is never
                        // shown; it exists only to run its own onItemClick for the quoted message.
                        viewHolder.initParameter(null, context, msg, 0);
                        viewHolder.onItemClick();
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
                            | InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Theme colour marks a clickable quote; otherwise it stays the same grey set before the
        // lookup.
        reply.setTextColor(canClick ? App.getAppContext().getResources().getColor(R.color.color_theme) : Color.parseColor("#91919F"));
    }

    @Override
    public int getContentResId() {
        // Layout providing the `reply` and `content` views found in inflateContentView.
        return R.layout.nim_message_item_reply;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_right_blue_bg;
    }
}
