/*
 * Stand-in for the IM UI kit (not served): the chat row of a file message (name and size); tapping opens its URL.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class MsgViewHolderFile extends MsgViewHolderBase {

    private TextView label;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // Returns 0 in this stub, so the bubble is only the label built in inflateContentView. The
        // UI kit's file holder inflates its own layout resource instead.
        return 0;
    }

    @Override
    protected void inflateContentView() {
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setTextColor(Color.BLACK);
        contentContainer.addView(label);
    }

    @Override
    protected void bindContentView() {
        FileAttachment file = (FileAttachment) message.getAttachment();
        if (file == null) {
            label.setText("[File]");
            return;
        }
        String name = file.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = file.getFileName();
            if (!TextUtils.isEmpty(file.getExtension())) {
                name = name + "." + file.getExtension();
            }
        }
        label.setText("\uD83D\uDCC4 " + name + "\n" + FileUtil.formatFileSize(file.getSize()));
    }

    @Override
    public void onItemClick() {
        FileAttachment file = (FileAttachment) message.getAttachment();
        if (file == null || TextUtils.isEmpty(file.getUrl())) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getUrl())));
        } catch (ActivityNotFoundException ignored) {
            // No app for it.
        }
    }
}
