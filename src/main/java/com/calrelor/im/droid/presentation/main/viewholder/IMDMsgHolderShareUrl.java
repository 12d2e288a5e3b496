/*
 * Shows a shared link as underlined address text and opens it in the in-app web activity when the
 * card background is tapped. The base class inflates and binds first. This holder then finds its
 * two views and reads the URL from the attachment on each bind, and the click listener reads the
 * same field at tap time.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;

public class IMDMsgHolderShareUrl extends IMDMsgHolderBaseAdapter {

    TextView title;

    ShareUrlAttachment shareUrlAttachment;

    View background;
    public IMDMsgHolderShareUrl(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        title = findViewById(R.id.title);
        background = findViewById(R.id.nim_message_item_calendar);
    }

    @Override
    public void bindContentView() {
        super.bindContentView();
        shareUrlAttachment = (ShareUrlAttachment) getMsgAttachment();
        title.setText(shareUrlAttachment.getUrl());
        // setFlags replaces every paint flag with underline, so anti-aliasing is turned back on on
        // the next line.
        title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        title.getPaint().setAntiAlias(true);

        background.setOnClickListener(v -> AgentWebActivity.newInstance(getContext(), shareUrlAttachment.getUrl()));
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_web;
    }

}
