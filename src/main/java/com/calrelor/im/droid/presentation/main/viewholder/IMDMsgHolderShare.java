/*
 * Shows a shared web link as a card with a title, a description, the address and an optional icon.
 * The base class inflates and binds first. inflateContentView collects the four views, and
 * bindContentView fills them from the share attachment. It also loads the icon with Glide and
 * makes the description open the link in the in-app web activity.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.netease.nim.demo.session.extension.ShareAttachment;

public class IMDMsgHolderShare extends IMDMsgHolderBaseAdapter {

    ShareAttachment attachment;
    TextView url, title, content;
    ImageView icon;

    public IMDMsgHolderShare(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        icon = findViewById(R.id.icon);
        url = findViewById(R.id.url);

    }

    @Override
    public void bindContentView() {
        super.bindContentView();

        // Kept in a field, so the click listener reads whichever attachment was bound last, not
        // one captured earlier.
        attachment = (ShareAttachment) getMsgAttachment();
        content.setText(attachment.getDescription());
        title.setText(attachment.getTitle());
        url.setText(attachment.getUrl());

        // Glide only runs when an icon URL is present. Otherwise the image view is cleared.
        if(!TextUtils.isEmpty(attachment.getIcon())){
            Glide.with(getContext()).asBitmap().load(attachment.getIcon())
                    .fitCenter().into(icon);
        } else {
            // Clearing the Glide request cancels an earlier load, so it cannot land in this view
            // after it is bound to a share with no icon.
            Glide.with(getContext()).clear(icon);
            icon.setImageDrawable(null);
        }

        // Only the description view gets a click listener; the title, address and icon do not.
        content.setOnClickListener(v -> AgentWebActivity.newInstance(getContext(), attachment.getUrl()));
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_web_info;
    }

}
