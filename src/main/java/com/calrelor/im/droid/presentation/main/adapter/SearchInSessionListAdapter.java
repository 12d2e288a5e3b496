/*
 * Shows chat messages as cards in a RecyclerView. Each row names the sender (plus the message nick
 * when present), shows the send time, and hosts a content view built by a per-type message holder
 * inside a frame container. Text messages get a text holder, and custom messages get a share-url,
 * share-file or share holder chosen by attachment class. Other types leave the container empty.
 * Taps on the content and on the more button both reach one listener with the row position.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderBaseAdapter;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderShare;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderShareFile;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderShareUrl;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderText;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchInSessionListAdapter extends RecyclerView.Adapter<SearchInSessionListAdapter.ViewHolder> {

    /**
     * Always the same list instance: setData clears and refills it, so a list returned by getData
     * keeps tracking later setData calls.
     */
    private List<IMMessage> data = new ArrayList<>();
    private TabRecycleAdapter.MyItemClickListener myItemClickListener;
    private IMMessage forwardMessage;
    private Activity context;

    private RecyclerView mRecyclerView;

    public SearchInSessionListAdapter(RecyclerView recyclerView, Activity context) {
        this.context = context;
        mRecyclerView = recyclerView;
    }

    public List<IMMessage> getData() {
        return data;
    }

    /**
     * Copies the messages into the existing list instead of keeping the caller's reference, and
     * does not notify the adapter, so the caller must trigger a refresh after calling it.
     */
    public void setData(List<IMMessage> messages) {
        this.data.clear();
        this.data.addAll(messages);
    }

    @NonNull
    @Override
    public SearchInSessionListAdapter.ViewHolder
    onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the row gets RecyclerView layout
        // params without being added to the parent here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calrelor_multi_retweet_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchInSessionListAdapter.ViewHolder holder, int position) {
        final IMMessage message = data.get(position);

        StringBuilder builder = new StringBuilder();
        // The label starts with the display name that the UI kit's user info provider returns for
        // the sender account.
        builder.append(NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount()).getName());

        // For example, a name of Ann and a nick of Bob give "Ann", the localized from word, then
        // "Bob", separated by single spaces; an empty or null nick leaves just "Ann".
        if (!TextUtils.isEmpty(message.getFromNick())) {
            builder.append(" " + AndroidKit.getString(R.string.from) + " ");
            builder.append(message.getFromNick());
        }

        final String fromWhom = builder.toString();

        holder.mDetailsTV.setText(fromWhom);

        // getTime is epoch milliseconds, and the pattern shows year, month and day, then a 24-hour
        // hour and minute, with no seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date(message.getTime());
        holder.mTimeTV.setText(sdf.format(date));

        // Rows are recycled, so the previous message's content view must be removed before a new
        // holder inflates into the container, or views would stack up.
        holder.mContentContainer.removeAllViews();
        IMDMsgHolderBaseAdapter viewHolder = null;
        MsgAttachment attachment = message.getAttachment();

        MsgTypeEnum type = message.getMsgType();
        switch (type) {
            case text:
                viewHolder = new IMDMsgHolderText(context, holder.mContentContainer);
                ((IMDMsgHolderText)viewHolder).setContent(message.getContent());
                break;
            case custom:
                CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                // The instanceof checks run in this order and the first match wins, so an
                // attachment that is both a ShareUrlAttachment and a ShareAttachment gets the URL
                // holder.
                if (attachment instanceof ShareUrlAttachment) {
                    viewHolder = new IMDMsgHolderShareUrl(context, holder.mContentContainer);
                } else if (attachment instanceof ShareFileAttachment) {
                    viewHolder = new IMDMsgHolderShareFile(context, holder.mContentContainer);
                } else if (attachment instanceof ShareAttachment) {
                    viewHolder = new IMDMsgHolderShare(context, holder.mContentContainer);
                }
                break;
        }
        // Each holder gets the attachment first, then inflates its view into the container, then
        // fills it; binding before the attachment is set would have nothing to show.
        if (viewHolder != null) {
            viewHolder.setMsgAttachment(attachment);
            viewHolder.inflateContentView();
            viewHolder.bindContentView();
        }

        // Reports the content container, not the tapped view, with the position captured at bind
        // time; the listener field is read at click time, so it may be set after binding.
        holder.mContentContainer.setOnClickListener(v -> {
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(holder.mContentContainer, position);
            }
        });

        // A tap on the more button sends exactly the same arguments as a tap on the content, so
        // the listener cannot tell the two apart.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myItemClickListener != null) {
                    myItemClickListener.onItemClick(holder.mContentContainer, position);
                }
            }
        });
    }

    /**
     * Holds the views of one calrelor_multi_retweet_item row, looked up once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mDetailsTV;
        TextView mTimeTV;
        ImageButton more;
        FrameLayout mContentContainer;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            findViews();
        }

        private void findViews() {
            more = itemView.findViewById(R.id.more);
            mTimeTV = itemView.findViewById(R.id.tv_time);
            mDetailsTV = itemView.findViewById(R.id.tv_details);
            mContentContainer = itemView.findViewById(R.id.fl_content_container);
        }
    }

    public void setOnItemClickListener(TabRecycleAdapter.MyItemClickListener listener) {
        this.myItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count always follows the backing list, which starts empty, so the adapter shows
        // nothing before setData.
        return data.size();
    }
}
