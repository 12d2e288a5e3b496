/*
 * Shows a merged-forward message as a title plus one text line for each message it contains, and
 * opens the full list on tap. bindContentView empties the container and refills it from the
 * attachment's message list on every bind. onItemClick serializes the whole attachment data to
 * JSON text and passes it to MergeListActivity.
 */
package com.netease.nim.demo.session.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.faceunity.R;
import com.calrelor.im.droid.data.pojo.MsgSimple;
import com.calrelor.im.droid.presentation.main.activity.MergeListActivity;
import com.netease.nim.demo.session.extension.MergeAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

/**
 * 消息合并转发
 */
public class MsgViewHolderMerge extends MsgViewHolderBase {

    private TextView title;
    private LinearLayout content;
    private MergeAttachment mergeAttachment;

    public MsgViewHolderMerge(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
    }

    @Override
    public void bindContentView() {
        mergeAttachment = (MergeAttachment) message.getAttachment();
        title.setText(mergeAttachment.getTitle());
        // Emptying the container first stops a recycled holder from piling the new previews on top
        // of the old ones.
        content.removeAllViews();
        List<MsgSimple> msgSimples = mergeAttachment.getMsgSimples();
        // A null list leaves only the title, with no preview lines.
        if (msgSimples != null)
            for (MsgSimple msgSimple : msgSimples) {
                // Each line is inflated with no parent, so the layout root's layout_ attributes
                // are not applied. If the mergeText view is not found, that message is skipped.
                View view = LayoutInflater.from(context).inflate(
                        com.calrelor.im.R.layout.nim_message_item_merge_text, null, false);
                TextView textView = view.findViewById(com.calrelor.im.R.id.mergeText);
                if (textView != null) {
                    textView.setText(msgSimple.getText());
                    content.addView(textView);
                }
            }
    }

    @Override
    public void onItemClick() {
        mergeAttachment = (MergeAttachment) message.getAttachment();
        // The full attachment data travels to the list screen as a JSON string, not as the parsed
        // preview list.
        String jsonString = mergeAttachment.getData().toJSONString();
        MergeListActivity.start(context, jsonString);
    }

    @Override
    public int getContentResId() {
        return com.calrelor.im.R.layout.nim_message_item_merge;
    }

    @Override
    protected int leftBackground() {
        return com.calrelor.im.R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return com.calrelor.im.R.drawable.nim_message_right_blue_bg;
    }
}
