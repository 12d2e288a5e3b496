/*
 * Stand-in for the IM UI kit (not served): a chat row showing a picture thumbnail sized from the attachment (images, videos).
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.io.File;

/**
 * The thumbnail keeps the attachment's aspect ratio, its longer side between getImageMinEdge and
 * getImageMaxEdge. It is loaded from the local file when there is one, else from thumbUrl().
 * Tapping opens the URL in a viewer app.
 */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    protected ImageView thumbnail;

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** 165/320 of the screen width. */
    public static int getImageMaxEdge() {
        return (int) (165.0 / 320.0 * ScreenUtil.screenWidth);
    }

    /** 76/320 of the screen width. */
    public static int getImageMinEdge() {
        return (int) (76.0 / 320.0 * ScreenUtil.screenWidth);
    }

    /** The picture's size in pixels, {0, 0} when unknown. */
    protected abstract int[] sourceSize();

    /** The remote picture to show when there is no local file. */
    protected abstract String thumbUrl();

    /** The MIME type the viewer app is asked to open. */
    protected abstract String viewMimeType();

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentContainer.addView(thumbnail, new FrameLayout.LayoutParams(getImageMinEdge(), getImageMinEdge()));
        thumbnail.setOnClickListener(v -> onItemClick());
        thumbnail.setOnLongClickListener(longClickListener);
    }

    @Override
    protected void bindContentView() {
        int[] size = fitSize(sourceSize());
        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        params.width = size[0];
        params.height = size[1];
        thumbnail.setLayoutParams(params);

        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment == null ? null : attachment.getPath();
        Object source = !TextUtils.isEmpty(path) && new File(path).exists() ? new File(path) : thumbUrl();
        Glide.with(context).load(source).into(thumbnail);
    }

    @Override
    public void onItemClick() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment == null || TextUtils.isEmpty(attachment.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(attachment.getUrl()), viewMimeType());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No viewer app.
        }
    }

    private static int[] fitSize(int[] source) {
        int max = getImageMaxEdge();
        int min = getImageMinEdge();
        int w = source == null ? 0 : source[0];
        int h = source == null ? 0 : source[1];
        if (w <= 0 || h <= 0) {
            return new int[]{max, max};
        }
        float scale = (float) max / Math.max(w, h);
        int sw = Math.max(min, Math.round(w * scale));
        int sh = Math.max(min, Math.round(h * scale));
        return new int[]{Math.min(sw, max), Math.min(sh, max)};
    }
}
