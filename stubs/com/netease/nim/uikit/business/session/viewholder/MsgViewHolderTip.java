/*
 * Stand-in for the IM UI kit (not served): a centred grey notice row (tip and notification messages).
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class MsgViewHolderTip extends MsgViewHolderBase {

    private TextView tipTextView;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * In this stub the content comes from no layout resource and the row is built in code, unlike
     * the UI kit, whose tip row inflates a layout resource.
     */
    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        tipTextView = new TextView(context);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipTextView.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#C7C7CC"));
        bg.setCornerRadius(ScreenUtil.dip2px(4));
        tipTextView.setBackground(bg);
        int pad = ScreenUtil.dip2px(6);
        tipTextView.setPadding(pad, pad / 2, pad, pad / 2);
        contentContainer.addView(tipTextView);
    }

    @Override
    protected void bindContentView() {
        String content = message.getContent();
        tipTextView.setText(TextUtils.isEmpty(content) ? "[Notice]" : content);
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
