/*
 * Stand-in for the IM UI kit (not served): the chat row of a message no view holder knows.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * Shows the message's text when it has one, else "[Unsupported message]".
 */
public class MsgViewHolderUnknown extends MsgViewHolderText {

    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {
        String content = message.getContent();
        return TextUtils.isEmpty(content) ? "[Unsupported message]" : content;
    }

    @Override
    public void onItemClick() {
    }
}
