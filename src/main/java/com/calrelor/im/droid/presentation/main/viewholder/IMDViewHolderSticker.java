/*
 * Shows a sticker message as an image. At inflate time the image view is capped to the same
 * maximum edge as thumbnail holders. Each bind loads the sticker chosen by the attachment's
 * catalog and chartlet through Glide, and a failed load shows the default failed image.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calrelor.im.R;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;

public class IMDViewHolderSticker extends IMDMsgHolderBaseAdapter {

    private ImageView baseView;

    public IMDViewHolderSticker(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        baseView = findViewById(R.id.message_item_sticker_image);
        baseView.setMaxWidth(MsgViewHolderThumbBase.getImageMaxEdge());
    }

    @Override
    public void bindContentView() {
        super.bindContentView();

        StickerAttachment attachment = (StickerAttachment) getMsgAttachment();

        // With a null attachment nothing is loaded or cleared, so the view keeps whatever image it
        // had before.
        if (attachment == null) {
            return;
        }

        // Disk caching is turned off, so each bind loads the sticker from its source URI again
        // instead of from a disk-cached copy.
        Glide.with(getContext())
                .load(StickerManager.getInstance().getStickerUri(attachment.getCatalog(), attachment.getChartlet()))
                .apply(new RequestOptions().error(R.drawable.nim_default_img_failed).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(baseView);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_sticker;
    }
}
