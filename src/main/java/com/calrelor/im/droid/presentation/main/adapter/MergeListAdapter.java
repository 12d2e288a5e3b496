/*
 * Renders a list of IM messages, one row per IMMessage, showing the sender's avatar, name, send
 * time and a content view that depends on the message type. On each bind, the message type chooses
 * an IMDMsgHolder, and for custom messages the attachment class does. That holder inflates and
 * binds its view into the row's container. The Activity given to the constructor is the context
 * every such holder receives.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Collect;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderAudio;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderBaseAdapter;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderFolder;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderImage;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderMerge;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderReply;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderShare;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderShareFile;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderShareUrl;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderText;
import com.calrelor.im.droid.presentation.main.viewholder.IMDMsgHolderVideo;
import com.netease.nim.demo.session.extension.FolderAttachment;
import com.netease.nim.demo.session.extension.MergeAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MergeListAdapter extends RecyclerView.Adapter<MergeListAdapter.ViewHolder> {

    /**
     * This list is owned by the adapter. setData copies the given items into it, and getData
     * returns this same list, so edits to it change what the adapter shows.
     */
    private List<IMMessage> data = new ArrayList<>();
    private  Collect forwardCollect;

    public List<IMMessage> getData() {
        return data;
    }

    /**
     * Does not notify the adapter. After calling it, the caller has to trigger a refresh such as
     * notifyDataSetChanged before the rows change.
     */
    public void setData(List<IMMessage> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    private Activity context;
    private RecyclerView mRecyclerView;

    public MergeListAdapter(RecyclerView mRecyclerView, Activity context) {

        this.context = context;

        this.mRecyclerView = mRecyclerView;
    }


    @Override
    public MergeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calrelor_merge_retweet_item, parent, false);

        return new MergeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MergeListAdapter.ViewHolder holder, int position) {
        IMMessage imMessage = data.get(position);
        holder.headImageView.loadBuddyAvatar(imMessage.getFromAccount());
        String name = "";
        // Reads the sender's user info from the SDK service. When it returns null the name stays
        // empty, so the row shows only the avatar and time.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(imMessage.getFromAccount());
        if (userInfo != null) {
            name += userInfo.getName();
        }
        holder.mDetailsTV.setText(name);

        // A new formatter is made on every bind, with a minute-precision pattern and a Chinese
        // locale. The message time goes straight into Date, which reads it as milliseconds since
        // the epoch.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date(imMessage.getTime());
        holder.mTimeTV.setText(simpleDateFormat.format(date));

        // A recycled holder still contains the previous message's content view, so the container
        // is emptied before new content is inflated into it.
        holder.mContentContainer.removeAllViews();

        IMDMsgHolderBaseAdapter msgHolderBaseAdapter = null;

        MsgTypeEnum msgTypeEnum = imMessage.getMsgType();
        // Stays null for text messages, whose content is passed through setContent instead. It
        // also stays null for types the switch does not handle.
        MsgAttachment msgAttachment = null;
        // Only audio, image, video, text and custom messages get a content holder. Any other type
        // leaves the container empty while the avatar, name and time still bind.
        switch (msgTypeEnum) {
            case audio:
                msgAttachment = imMessage.getAttachment();
                msgHolderBaseAdapter = new IMDMsgHolderAudio(context, holder.mContentContainer);

                break;
            case image:
                msgAttachment = imMessage.getAttachment();
                msgHolderBaseAdapter = new IMDMsgHolderImage(context, holder.mContentContainer);
                break;
            case video:
                msgAttachment = imMessage.getAttachment();
                msgHolderBaseAdapter = new IMDMsgHolderVideo(context, holder.mContentContainer);

                break;
            case text:
                msgHolderBaseAdapter = new IMDMsgHolderText(context, holder.mContentContainer);
                ((IMDMsgHolderText) msgHolderBaseAdapter).setContent(imMessage.getContent());
                break;
            case custom:
                msgAttachment = imMessage.getAttachment();
                // These checks run in order and the first match wins, so an attachment that passes
                // several instanceof tests gets the earlier holder. A custom attachment matching
                // none of them leaves the container empty.
                if (msgAttachment instanceof ShareUrlAttachment) {
                    msgHolderBaseAdapter = new IMDMsgHolderShareUrl(context, holder.mContentContainer);
                } else if (msgAttachment instanceof ShareFileAttachment) {
                    msgHolderBaseAdapter = new IMDMsgHolderShareFile(context, holder.mContentContainer);
                } else if (msgAttachment instanceof ShareAttachment) {
                    msgHolderBaseAdapter = new IMDMsgHolderShare(context, holder.mContentContainer);
                } else if (msgAttachment instanceof FolderAttachment) {
                    msgHolderBaseAdapter = new IMDMsgHolderFolder(context, holder.mContentContainer);
                } else if (msgAttachment instanceof ReplyAttachment) {
                    msgHolderBaseAdapter = new IMDMsgHolderReply (context, holder.mContentContainer);
                } else if (msgAttachment instanceof MergeAttachment) {
                    msgHolderBaseAdapter = new IMDMsgHolderMerge(context, holder.mContentContainer);
                }
                break;
        }

        if (msgHolderBaseAdapter != null) {
            // Every chosen holder gets these three calls in the same order: the attachment is set,
            // then its content view is inflated into the container, then that view is bound.
            msgHolderBaseAdapter.setMsgAttachment(msgAttachment);
            msgHolderBaseAdapter.inflateContentView();
            msgHolderBaseAdapter.bindContentView();
        }
        // INVISIBLE hides the button but keeps its space in the row layout, unlike GONE.
        holder.more.setVisibility(View.INVISIBLE);

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets their
     * contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeTV;
        TextView mDetailsTV;
        FrameLayout mContentContainer;
        HeadImageView headImageView;
        ImageButton more;

        ViewHolder(View itemView) {
            super(itemView);

            findViews();

        }

        private void findViews() {
            more = itemView.findViewById(R.id.more);
            mTimeTV = itemView.findViewById(R.id.tv_time);
            mDetailsTV = itemView.findViewById(R.id.tv_details);
            mContentContainer = itemView.findViewById(R.id.fl_content_container);
            headImageView = itemView.findViewById(R.id.message_item_portrait_left);

        }


    }
}
