/*
 * Renders a shared-link message as a card with title, description, URL and an optional icon, and
 * opens the link in AgentWebActivity when tapped. bindContentView fills the views that
 * inflateContentView looked up. onItemClick reads the attachment from the message again instead of
 * relying on the field set during binding.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.faceunity.R;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderShare extends MsgViewHolderBase {

    TextView title, content, url;
    ShareAttachment attachment;
    ImageView icon;

    @Override
    public int getContentResId() {
        return com.calrelor.im.R.layout.nim_message_item_web_info;
    }

    @Override
    public void inflateContentView() {
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        icon = findViewById(R.id.icon);
        url = findViewById(com.calrelor.im.R.id.url);
    }

    @Override
    public void bindContentView() {
        attachment = (ShareAttachment) message.getAttachment();
        content.setText(attachment.getDescription());
        title.setText(attachment.getTitle());
        url.setText(attachment.getUrl());
        // A recycled holder may still show, or still be loading, the previous message's icon. So
        // when there is no icon URL, the pending Glide request is cleared and the image is
        // removed.
        if (!TextUtils.isEmpty(attachment.getIcon())) {
            Glide.with(context).asBitmap().load(attachment.getIcon()).fitCenter().into(icon);
        } else {
            Glide.with(context).clear(icon);
            icon.setImageDrawable(null);
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    @Override
    public void onItemClick() {
        // Re-reading the attachment ties the click to the current message even if the field was
        // last set by an earlier binding.
        attachment = (ShareAttachment) message.getAttachment();

        AgentWebActivity.newInstance(context, attachment.getUrl());
    }

    @Override
    protected int leftBackground() {
        return com.calrelor.im.R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return com.calrelor.im.R.drawable.nim_message_right_blue_bg;
    }

    public MsgViewHolderShare(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
}
