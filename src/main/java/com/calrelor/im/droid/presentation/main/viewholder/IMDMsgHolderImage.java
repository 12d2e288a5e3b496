package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.activity.PhotoActivity;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

/**
 * 图片消息
 */

public class IMDMsgHolderImage extends IMDMsgHolderThumb {

    // 控件特殊
    private LinearLayoutCompat linerLayout;
    private LinearLayoutCompat linerLayout_reply;
    private ImageView icon;
    private TextView replayText;

    public IMDMsgHolderImage(Activity context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        icon = (ImageView) findViewById(R.id.icon);
        linerLayout = (LinearLayoutCompat) findViewById(R.id.linerLayout);
        replayText = (TextView)findViewById(R.id.replayText);
        linerLayout_reply = (LinearLayoutCompat)findViewById(R.id.linerLayout_reply);

        replayText.setMinWidth(getImageMinEdge());
        replayText.setMaxWidth(getImageMaxEdge());
    }

    /**
     * 获取缩略图地址，直接使用图片附件的url
     *
     * @param sourceFile 原始文件路径
     * @return 图片url
     */
    @Override
    protected String thumbFromSourceFile(String sourceFile) {
        ImageAttachment attachment = (ImageAttachment) getMsgAttachment();
        return attachment.getUrl();
    }

    @Override
    public void bindContentView() {
        super.bindContentView();
        // 点击后进大图模式
        thumbnail.setOnClickListener(v -> {
            PhotoActivity.newInstance(getContext(), ((ImageAttachment) getMsgAttachment()).getUrl());
        });

        //缺省状态处理
        icon.setVisibility(View.GONE);
        replayText.setVisibility(View.GONE);
        icon.setPadding(0,0,0,0);
        linerLayout_reply.setPadding(0,0,0,0);
        linerLayout.setPadding(0,0,0,0);
    }
}
