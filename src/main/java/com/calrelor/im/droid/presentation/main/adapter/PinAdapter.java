/*
 * Shows pinned chat messages as a list, with the same row layout, per-type body rendering and
 * delete/forward action sheet as the collection list. The detail line is the sender plus a fixed
 * suffix, and the time is parsed from a string field. Delete drops the row at once and sends an
 * unpin request keyed by team id, account id and pinned message id, putting the row back on error.
 * Forward stores the item in forwardPin and opens the contact chooser, first downloading audio,
 * image or video files without a progress dialog.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.app.Activity;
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
import com.calrelor.im.droid.data.pojo.Pin;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.UnPinTask;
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
 * Adapter over an owned list of Pin items; bodies are rebuilt on every bind.
 */
public class PinAdapter extends RecyclerView.Adapter<PinAdapter.ViewHolder> {

    private RecyclerView mRecyclerView;

    private Activity context;

    /**
     * Owned list; getData returns this same instance, so outside changes need a notify call.
     */
    private List<Pin> data = new ArrayList<>();


    public PinAdapter(RecyclerView mRecyclerView, Activity context) {
        this.context = context;
        this.mRecyclerView = mRecyclerView;
    }

    public List<Pin> getData() {
        return data;
    }

    /**
     * Copies the entries into the owned list and does not notify; the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List<Pin> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calrelor_multi_retweet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Pin pin = data.get(position);
        StringBuilder details = new StringBuilder();
        // Unlike the collection list, no group name is shown; the sender is always followed by the
        // send_from string.
        details.append(pin.getSenderName()).append(AndroidKit.getString(R.string.send_from));

        holder.mDetailsTV.setText(details.toString());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // getMsgTime is a string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException if it is null or non-numeric, which would abort the bind.
        Date date = new Date(Long.parseLong(pin.getMsgTime()));
        holder.mTimeTV.setText(simpleDateFormat.format(date));

        // Recycled holders still hold the previous body, which must be cleared before adding the
        // new one.
        holder.mContentContainer.removeAllViews();
        NimMsgConvert text = pin.getConvert();
        IMDMsgHolderBaseAdapter viewInstance = null;
        MsgAttachment msgAttachment = null;

        // Same type dispatch as the collection list. The first matching custom attachment class
        // wins, and any unmatched case leaves the body empty.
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

        // The attachment must be set before inflate and bind; it is null for text.
        if (viewInstance != null) {
            viewInstance.setMsgAttachment(msgAttachment);
            viewInstance.inflateContentView();
            viewInstance.bindContentView();
        }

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
     * Optimistic removal: the row disappears before the server answers, and the removed Pin is
     * kept for reinsertion.
     */
    private void del(int position) {
        final Pin targetPinMsg = data.remove(position);
        notifyDataSetChanged();

        // The unpin request needs the team id, account id and pinned message id together.
        UseCaseHandler.getInstance().execute(new UnPinTask(), UseCaseRequestFactory.buildUnPinRequest(targetPinMsg.getImTidFrom(), targetPinMsg.getImAccidFrom(), targetPinMsg.getPinMsgid()), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                Toast.makeText(context, AndroidKit.getString(R.string.unpin_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                // Math.min keeps the index in range if the list shrank meanwhile; for example,
                // position 5 with 3 items left inserts at index 3, the end.
                data.add(Math.min(position, data.size()), targetPinMsg);
                notifyDataSetChanged();
                AndroidKit.debugToast(message);
            }
        });

    }

    /**
     * The Pin is stored before the chooser opens so it can be read through getForwardPin; if a
     * download starts, the chooser opens from the download callback instead.
     */
    private void fwd(int position) {
        setForwardCollect(data.get(position));
        if (!needForcedFownload(position)) {
            RnActivity.startChooseContact(context);
        }
    }

    /**
     * Returns true only after starting a download, which happens for audio, image or video whose
     * converter gave a non-null attachment; all other types return false.
     */
    private boolean needForcedFownload(int position) {
        final Pin pin = data.get(position);
        NimMsgConvert text = pin.getConvert();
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
     * No progress dialog here, so the user gets no feedback until the chooser opens or an error
     * toast appears.
     */
    private void forcedFownload(String url) {
        // The file path is derived from the URL's MD5, so repeated forwards of one URL reuse the
        // same path.
        final File file = new File(StorageUtil.getWritePath(AesUtils.getMd5(url), StorageType.TYPE_FILE));
        file.deleteOnExit();
        new ProgressDownloader(url, file, new ProgressResponseBody.ProgressListener() {
            @Override
            public void onPreExecute(long contentLength) {

            }

            @Override
            public void update(long totalBytes, boolean done) {
                // Acts only on the final update; the launch is posted to the main thread because
                // the callback thread is not fixed here.
                if (done && context != null) {
                    context.runOnUiThread(() -> RnActivity.startChooseContact(context));
                }
            }

            @Override
            public void error(String errInfo) {
                // The partial file is deleted and the error is shown on the main thread. The
                // chooser is not opened, though forwardPin stays set.
                file.delete();
                if (context != null) {
                    context.runOnUiThread(() -> Toast.makeText(context, errInfo, Toast.LENGTH_SHORT).show());
                }
            }
        }).download(0);
    }


    /**
     * The last Pin chosen for forwarding; it is null until the first forward.
     */
    private Pin forwardPin;

    /**
     * Named like the collection adapter's setter, but it stores a Pin into forwardPin.
     */
    public void setForwardCollect(Pin forwardPin) {
        this.forwardPin = forwardPin;
    }

    public Pin getForwardPin() {
        return this.forwardPin;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the row's four child views once when the holder is created.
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
