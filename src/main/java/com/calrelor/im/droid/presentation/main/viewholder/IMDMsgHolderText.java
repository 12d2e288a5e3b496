/*
 * Shows a plain text message. The body view is found after the base inflate. Each bind resets its
 * colour and padding, runs the text through emoji recognition and enables link taps. Subclasses
 * change what is shown by overriding getDisplayText, which by default returns the message content.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.im.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class IMDMsgHolderText extends IMDMsgHolderBaseAdapter {

    protected TextView bodyTextView;

    public IMDMsgHolderText(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindContentView() {
        super.bindContentView();
        layoutDirection();
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyTextView, getDisplayText(), 0);
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void layoutDirection() {
        // Same padding as the reply body: 15, 8, 10 and 8 dp for left, top, right and bottom.
        bodyTextView.setTextColor(Color.BLACK);
        bodyTextView.setPadding(
                ScreenUtil.dip2px(15),
                ScreenUtil.dip2px(8),
                ScreenUtil.dip2px(10),
                ScreenUtil.dip2px(8)
        );
    }


    /**
     * Hook for subclasses; bindContentView takes its text only from here, not from getContent
     * directly.
     */
    protected String getDisplayText() {
        return getContent();
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }
}
