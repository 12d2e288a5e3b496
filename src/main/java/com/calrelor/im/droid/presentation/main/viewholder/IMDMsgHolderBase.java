package com.calrelor.im.droid.presentation.main.viewholder;

import androidx.recyclerview.widget.RecyclerView;

public interface IMDMsgHolderBase {
    void inflateContentView();

    void bindContentView();

    int getContentResId();

    /**
     * 用于显示特殊消息对应的item
     * @param viewHolder Viewholder
     */
    void bindHolder(RecyclerView.ViewHolder viewHolder);
}
