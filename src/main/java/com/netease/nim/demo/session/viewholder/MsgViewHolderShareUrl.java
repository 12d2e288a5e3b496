/*
 * Shows a shared link as underlined text and opens it in the in-app web activity on tap.
 * bindContentView takes the URL from the ShareUrlAttachment; onItemClick reads it again and passes
 * it on only when isWebUrl accepts it.
 */
package com.netease.nim.demo.session.viewholder;

import android.graphics.Paint;
import android.net.Uri;
import android.widget.TextView;

import com.faceunity.R;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderShareUrl extends MsgViewHolderBase {

    TextView title;
    ShareUrlAttachment shareUrlAttachment;
    public MsgViewHolderShareUrl(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title = (TextView) findViewById(R.id.title);


    }

    @Override
    public void bindContentView() {

        shareUrlAttachment = (ShareUrlAttachment) message.getAttachment();
        title.setText(shareUrlAttachment.getUrl());
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
        // back on in the next line.
        title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        title.getPaint().setAntiAlias(true);
    }

    @Override
    public void onItemClick() {
        shareUrlAttachment = (ShareUrlAttachment) message.getAttachment();
        String url = shareUrlAttachment.getUrl();
        if (!isWebUrl(url)) {
            return;
        }
        AgentWebActivity.newInstance(context,url);
    }

    /**
     * The URL is trimmed first. http or https in any letter case is accepted, and so is a string
     * with no scheme at all, such as a bare host and path. Null and other schemes, such as mailto,
     * are rejected.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public int getContentResId() {

       return  com.calrelor.im.R.layout.nim_message_item_web;
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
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
