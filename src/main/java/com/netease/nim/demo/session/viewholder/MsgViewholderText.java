/*
 * Shows the text carried by the message's custom attachment in one TextView. The item is not
 * treated as a middle item, and clicking it does nothing.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.TextView;

import com.faceunity.R;
import com.netease.nim.demo.session.extension.ZenTaoAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewholderText extends MsgViewHolderBase {
    private TextView textView;

    public MsgViewholderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        textView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void bindContentView() {
        // The cast throws ClassCastException if the message carries a different attachment type.
        ZenTaoAttachment attachment = (ZenTaoAttachment) message.getAttachment();
        textView.setText(attachment.getText());
    }

    @Override
    public int getContentResId() {
        return com.calrelor.im.R.layout.nim_message_item_custom_text;
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    /**
     * Left empty so a click on this bubble triggers no action.
     */
    @Override
    public void onItemClick() {

    }
}
