/*
 * Shows saved (collected) chat messages as a list. Each row shows the sender, the group name when
 * there is one, the collect time and the message body drawn by a holder picked from the message
 * type. A "more" button opens an action sheet. Delete drops the row at once and asks the server to
 * remove it. Forward records the item in forwardCollect and opens the contact chooser, but for
 * audio, image or video it first downloads the file behind a progress dialog and opens the chooser
 * only when the download finishes.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hb.dialog.myDialog.ActionSheetDialog;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.ProgressDownloader;
import com.calrelor.im.droid.data.net.ProgressResponseBody;
import com.calrelor.im.droid.data.pojo.Collect;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.RmCollectionMsgTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.extensions.MsgConvertHelper;
import com.calrelor.im.droid.presentation.main.model.IMDMsgType;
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
import com.calrelor.im.droid.presentation.main.viewholder.IMDViewHolderSticker;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AesUtils;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.FolderAttachment;
import com.netease.nim.demo.session.extension.MergeAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter over a list it owns; rows are rebuilt from scratch on every bind, so
 * holders carry no per-message state.
 */
public class MultiCollectionAdapter extends RecyclerView.Adapter<MultiCollectionAdapter.ViewHolder> {

    private RecyclerView mRecyclerView;

    /**
     * Activity rather than plain Context, because dialogs need a window and the download callback
     * relies on runOnUiThread.
     */
    private Activity context;

    /**
     * Owned list; getData hands out this same instance, so any outside change needs a notify call
     * before the view reflects it.
     */
    private List<Collect> data = new ArrayList<>();


    public MultiCollectionAdapter(RecyclerView mRecyclerView, Activity context) {
        this.context = context;
        this.mRecyclerView = mRecyclerView;
    }

    public List<Collect> getData() {
        return data;
    }

    /**
     * Copies the entries into the owned list instead of keeping the caller's reference, but does
     * not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setData(List<Collect> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout whatever the viewType; the type-specific part is added into
        // fl_content_container during binding.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calrelor_multi_retweet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Collect collect = data.get(position);
        StringBuilder details = new StringBuilder();
        // The detail line is the sender name, then " <from> <group>" only when a group name is
        // non-empty, so a direct-chat item shows just the sender.
        details.append(collect.getSenderName());
        if (!TextUtils.isEmpty(collect.getGroupName())) {
            details.append(" " + AndroidKit.getString(R.string.from) + " ");
            details.append(collect.getGroupName());
        }

        holder.mDetailsTV.setText(details.toString());

        // getCollectTime is read as epoch milliseconds and printed with a fixed minute-precision
        // pattern in the device's time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date(collect.getCollectTime());
        holder.mTimeTV.setText(simpleDateFormat.format(date));

        // Holders are recycled, so the previous row's content view is cleared before a new one is
        // added; without this, bodies would stack.
        holder.mContentContainer.removeAllViews();
        NimMsgConvert text = collect.getConvert();
        IMDMsgHolderBaseAdapter viewInstance = null;
        MsgAttachment msgAttachment = null;

        // Text needs no attachment and passes its string through setContent. Audio, image and
        // video each convert to their own attachment. Custom messages go through an instanceof
        // chain where the first match wins. An unmatched attachment or any other type leaves
        // viewInstance null and the body empty.
        IMDMsgType type = IMDMsgType.fromType(text.getType());
        switch (type) {
            case text:
                viewInstance = new IMDMsgHolderText(context, holder.mContentContainer);
                viewInstance.setContent(text.getText());
                break;
            case audio:
                msgAttachment = MsgConvertHelper.ConvertAudioAttachment(text);
                viewInstance = new IMDMsgHolderAudio(context, holder.mContentContainer);
                break;
            case image:
                msgAttachment = MsgConvertHelper.ConvertImageAttachment(text);
                viewInstance = new IMDMsgHolderImage(context, holder.mContentContainer);
                break;
            case video:
                msgAttachment = MsgConvertHelper.ConvertVideoAttachment(text);
                viewInstance = new IMDMsgHolderVideo(context, holder.mContentContainer);
                break;
            case custom:
                msgAttachment = MsgConvertHelper.ConvertCustomAttachment(text);
                if (msgAttachment instanceof ShareUrlAttachment) {
                    viewInstance = new IMDMsgHolderShareUrl(context, holder.mContentContainer);
                } else if (msgAttachment instanceof ShareFileAttachment) {
                    viewInstance = new IMDMsgHolderShareFile(context, holder.mContentContainer);
                } else if (msgAttachment instanceof ShareAttachment) {
                    viewInstance = new IMDMsgHolderShare(context, holder.mContentContainer);
                } else if (msgAttachment instanceof FolderAttachment) {
                    viewInstance = new IMDMsgHolderFolder(context, holder.mContentContainer);
                } else if (msgAttachment instanceof ReplyAttachment) {
                    viewInstance = new IMDMsgHolderReply(context, holder.mContentContainer);
                } else if (msgAttachment instanceof MergeAttachment) {
                    viewInstance = new IMDMsgHolderMerge(context, holder.mContentContainer);
                } else if (msgAttachment instanceof StickerAttachment) {
                    viewInstance = new IMDViewHolderSticker(context, holder.mContentContainer);
                }
                break;
            default:
        }

        // Order matters: the attachment is set before inflating and binding, which read it; for
        // text it stays null.
        if (viewInstance != null) {
            viewInstance.setMsgAttachment(msgAttachment);
            viewInstance.inflateContentView();
            viewInstance.bindContentView();
        }

        // The lambda captures the position at bind time; del and fwd call notifyDataSetChanged or
        // leave the list intact, so rebinding refreshes the captured index.
        holder.more.setOnClickListener(v -> {
            String title = context.getString(R.string.collect_opt);
            new ActionSheetDialog(context)
                    .builder()
                    .setTitle(title)
                    .addSheetItem(context.getString(R.string.collect_del), null, which -> del(position))
                    .addSheetItem(context.getString(R.string.collect_fwd), null, which -> fwd(position))
                    .show();
        });

    }

    /**
     * Removes the row at once, before the server answers. On error the same item is put back at
     * the same index, or at the end if the list has since shrunk below it, and the list is
     * redrawn, so the row reappears.
     */
    private void del(int position) {
        // remove(int) returns the removed element, which is kept so onError can reinsert it.
        final Collect targetMsg = data.remove(position);
        notifyDataSetChanged();

        // The server removal is keyed by the item's bookmark message id, not by its list position.
        UseCaseHandler.getInstance().execute(new RmCollectionMsgTask(), UseCaseRequestFactory.buildRmCollectionMsgRequest(targetMsg.getBookmarkMsgid()), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {

            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                // On success the row is already gone, so only a toast is shown.
                Toast.makeText(context, AndroidKit.getString(R.string.toast_delete_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                data.add(Math.min(position, data.size()), targetMsg);
                notifyDataSetChanged();
                AndroidKit.debugToast(message);
            }
        });

    }

    /**
     * forwardCollect is set before anything else so that whoever handles the contact chooser can
     * read it through getForwardCollect. The chooser is opened here only when no download was
     * started.
     */
    private void fwd(int position) {
        setForwardCollect(data.get(position));
        if (!needForcedFownload(position)) {
            RnActivity.startChooseContact(context);
        }
    }

    /**
     * Despite reading as a query, this starts the download itself when it returns true. Only
     * audio, image and video yield a FileAttachment with a URL; text and custom messages fall
     * through the switch and return false.
     */
    private boolean needForcedFownload(int position) {
        final Collect collect = data.get(position);
        NimMsgConvert text = collect.getConvert();
        FileAttachment msgAttachment = null;

        IMDMsgType type = IMDMsgType.fromType(text.getType());
        switch (type) {
            case audio:
                msgAttachment = MsgConvertHelper.ConvertAudioAttachment(text);
                break;
            case image:
                msgAttachment = MsgConvertHelper.ConvertImageAttachment(text);
                break;
            case video:
                msgAttachment = MsgConvertHelper.ConvertVideoAttachment(text);
                break;
        }

        if (msgAttachment != null) {
            forcedFownload(msgAttachment.getUrl());
            return true;
        } else
            return false;
    }

    /**
     * The progress dialog can be cancelled with back but not by an outside tap; cancelling only
     * closes it, and the empty listener does not stop the download.
     */
    private void forcedFownload(String url) {
        final Dialog dialog = DialogMaker.showProgressDialog(context, null,
                AndroidKit.getString(R.string.transfer_running), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        dialog.setCanceledOnTouchOutside(false);

        // The file name is the MD5 of the URL inside the app's file storage area, so the same URL
        // always maps to the same local path.
        final File file = new File(StorageUtil.getWritePath(AesUtils.getMd5(url), StorageType.TYPE_FILE));
        file.deleteOnExit();
        new ProgressDownloader(url, file, new ProgressResponseBody.ProgressListener() {
            @Override
            public void onPreExecute(long contentLength) {

            }

            @Override
            public void update(long totalBytes, boolean done) {
                // Only the final update matters. It closes the dialog, then posts the chooser
                // launch onto the main thread whatever thread delivers the callback.
                if (done && context != null) {
                    DialogMaker.dismissProgressDialog();
                    context.runOnUiThread(() -> RnActivity.startChooseContact(context));
                }
            }

            @Override
            public void error(String errInfo) {
                // On failure the dialog closes, the partial file is removed, the error is shown
                // and the chooser is never opened.
                DialogMaker.dismissProgressDialog();
                file.delete();
                AndroidKit.toast(errInfo);
            }
        }).download(0);
    }


    /**
     * The item last picked for forwarding; it stays null until the first forward and is
     * overwritten by each later one.
     */
    private Collect forwardCollect;

    public void setForwardCollect(Collect forwardCollect) {
        this.forwardCollect = forwardCollect;
    }

    public Collect getForwardCollect() {
        return this.forwardCollect;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the row's four child views once per holder, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton more;
        TextView mTimeTV;
        TextView mDetailsTV;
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

}
