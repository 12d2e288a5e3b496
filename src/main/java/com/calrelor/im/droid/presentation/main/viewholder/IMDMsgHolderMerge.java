package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.MsgSimple;
import com.calrelor.im.droid.presentation.main.activity.MergeListActivity;
import com.netease.nim.demo.session.extension.MergeAttachment;

import java.util.List;

/**
 * 合并消息
 */
public class IMDMsgHolderMerge extends IMDMsgHolderBaseAdapter {

    private MergeAttachment mergeAttachment;

    // 控件
    private TextView title;
    private LinearLayout content;

    public IMDMsgHolderMerge(Activity context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_merge;
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        title = (TextView) findViewById(R.id.title);
        content = findViewById(R.id.content);
    }

    @Override
    public void bindContentView() {
        super.bindContentView();

        this.mergeAttachment = (MergeAttachment) getMsgAttachment();
        this.title.setText(mergeAttachment.getTitle());
        content.removeAllViews();
        List<MsgSimple> list = mergeAttachment.getMsgSimples(); // sub items

        if (list != null) {
            for (MsgSimple s : list) {  // 添加子消息
                View child = LayoutInflater.from(getContext())
                        .inflate(R.layout.nim_message_item_merge_text, null, false);
                TextView text = child.findViewById(R.id.mergeText);
                if (text != null) {
                    text.setText(s.getText());
                    content.addView(text);
                }
            }
        }
        content.setOnClickListener(v -> {
            // 点击事件
            String json = mergeAttachment.getData().toJSONString();
            MergeListActivity.start(getContext(), json);
        });
    }
}
