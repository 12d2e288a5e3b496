package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrelor.im.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

import java.io.File;

/**
 * 缩略图消息的基类（图片、视频）
 *
 * The thumbnail (message_item_thumb_thumbnail of the subclass's layout) keeps the picture's
 * aspect ratio, its longer side at getImageMaxEdge and its shorter side no less than
 * getImageMinEdge; a picture of unknown size gets a square of the max edge. It shows the local
 * file when there is one, else what thumbFromSourceFile gives.
 */
public abstract class IMDMsgHolderThumb extends IMDMsgHolderBaseAdapter {

    protected ImageView thumbnail;

    public IMDMsgHolderThumb(Activity context, ViewGroup parent) {
        super(context, parent);
    }

    /**
     * The picture to show when the attachment's file is not on this device.
     *
     * @param sourceFile the attachment's local path (which may hold its URL instead)
     */
    protected abstract String thumbFromSourceFile(String sourceFile);

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        thumbnail = findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    public void bindContentView() {
        super.bindContentView();
        if (thumbnail == null || getMsgAttachment() == null) {
            return;
        }
        setImageSize();
        loadThumbnail();
    }

    /**
     * 165/320 of the screen width (the kit's bound), or of this screen's width before the kit
     * knows it.
     */
    protected int getImageMaxEdge() {
        int edge = MsgViewHolderThumbBase.getImageMaxEdge();
        return edge > 0 ? edge : (int) (165.0 / 320.0 * screenWidth());
    }

    /**
     * 76/320 of the screen width, like getImageMaxEdge.
     */
    protected int getImageMinEdge() {
        int edge = MsgViewHolderThumbBase.getImageMinEdge();
        return edge > 0 ? edge : (int) (76.0 / 320.0 * screenWidth());
    }

    private int screenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private void setImageSize() {
        int[] bounds = imageBounds();
        int max = getImageMaxEdge();
        int min = getImageMinEdge();
        int width = max;
        int height = max;
        if (bounds[0] > 0 && bounds[1] > 0) {
            float scale = (float) max / Math.max(bounds[0], bounds[1]);
            width = Math.min(max, Math.max(min, Math.round(bounds[0] * scale)));
            height = Math.min(max, Math.max(min, Math.round(bounds[1] * scale)));
        }
        thumbnail.setMaxWidth(max);
        thumbnail.setMaxHeight(max);
        setLayoutParams(width, height, thumbnail);
    }

    /**
     * The picture's width and height in pixels, {0, 0} when unknown.
     */
    private int[] imageBounds() {
        Object attachment = getMsgAttachment();
        if (attachment instanceof ImageAttachment) {
            return new int[]{((ImageAttachment) attachment).getWidth(), ((ImageAttachment) attachment).getHeight()};
        }
        if (attachment instanceof VideoAttachment) {
            return new int[]{((VideoAttachment) attachment).getWidth(), ((VideoAttachment) attachment).getHeight()};
        }
        return new int[]{0, 0};
    }

    private void loadThumbnail() {
        String path = getMsgAttachment() instanceof FileAttachment
                ? ((FileAttachment) getMsgAttachment()).getPath() : null;
        Object source;
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            source = new File(path);
        } else {
            source = thumbFromSourceFile(path);
        }
        Glide.with(getContext())
                .load(source)
                .apply(new RequestOptions()
                        .error(R.drawable.nim_default_img_failed)
                        .centerCrop())
                .into(thumbnail);
    }
}
