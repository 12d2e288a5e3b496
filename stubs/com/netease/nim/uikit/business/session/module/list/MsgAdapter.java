/*
 * Stand-in for the IM UI kit (not served): the chat screen's message list adapter, one view holder per row chosen by MsgViewHolderFactory.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderUnknown;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages are kept oldest first. Each holder class is one view type. A time label is shown
 * above the first message and wherever five minutes passed since the previous one.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.ItemHolder> {

    /** What the rows report to the chat screen. */
    public interface ViewHolderEventListener {

        void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);

        /** The failed mark of a sent message was tapped. */
        void onFailedBtnClick(IMMessage message);

        void onAvatarClicked(String account);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase holder;

        ItemHolder(View itemView, MsgViewHolderBase holder) {
            super(itemView);
            this.holder = holder;
        }
    }

    private static final String TAG = "MsgAdapter";
    private static final long SHOW_TIME_GAP = 5 * 60 * 1000L;

    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();
    private final ViewHolderEventListener eventListener;

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, ViewHolderEventListener eventListener) {
        super(recyclerView, data);
        this.eventListener = eventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    @Override
    protected int getViewType(IMMessage item) {
        Class<? extends MsgViewHolderBase> type = MsgViewHolderFactory.getViewHolderByType(item);
        int index = holderTypes.indexOf(type);
        if (index < 0) {
            holderTypes.add(type);
            index = holderTypes.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MsgViewHolderBase holder;
        try {
            holder = holderTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtil.e(TAG, "cannot make view holder " + holderTypes.get(viewType), e);
            holder = new MsgViewHolderUnknown(this);
        }
        View itemView = holder.createItemView(parent);
        return new ItemHolder(itemView, holder);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder viewHolder, int position) {
        viewHolder.holder.bind(getItem(position), position, needShowTime(position));
    }

    private boolean needShowTime(int position) {
        if (position == 0) {
            return true;
        }
        IMMessage current = getItem(position);
        IMMessage previous = getItem(position - 1);
        return current.getTime() - previous.getTime() > SHOW_TIME_GAP;
    }

    /** The row of the message with this uuid, or -1. */
    public int findPosition(String uuid) {
        if (uuid == null) {
            return -1;
        }
        for (int i = data.size() - 1; i >= 0; i--) {
            if (uuid.equals(data.get(i).getUuid())) {
                return i;
            }
        }
        return -1;
    }

    /** Puts this copy of a listed message (same uuid) in its row and redraws it. */
    public void updateMessage(IMMessage message) {
        int position = findPosition(message.getUuid());
        if (position >= 0) {
            data.set(position, message);
            notifyItemChanged(position);
        }
    }

    public void removeMessage(String uuid) {
        remove(findPosition(uuid));
    }
}
