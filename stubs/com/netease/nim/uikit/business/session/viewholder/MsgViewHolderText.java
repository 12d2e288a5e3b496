/*
 * Stand-in for the IM UI kit (not served): the chat row of a text message.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.Map;

/**
 * Links are made tappable by the app bridge. Tapping a message whose remote extension carries an
 * "action" hands the extension to the bridge.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = new TextView(context);
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bodyTextView.setTextColor(Color.BLACK);
        bodyTextView.setOnClickListener(v -> onItemClick());
        bodyTextView.setOnLongClickListener(longClickListener);
        contentContainer.addView(bodyTextView);
    }

    @Override
    protected void bindContentView() {
        MoonUtil.identifyFaceExpression(context, bodyTextView, getDisplayText(), 0);
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge != null) {
            bridge.setTextViewAutoLink(bodyTextView);
        }
    }

    protected String getDisplayText() {
        return message.getContent();
    }

    @Override
    public void onItemClick() {
        Map<String, Object> ext = message.getRemoteExtension();
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge != null && ext != null && ext.containsKey("action")) {
            bridge.textMessageExtActionClicked(context, ext);
        }
    }
}
