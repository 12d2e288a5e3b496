/*
 * Stand-in for the IM UI kit (not served): the chat row of a video message (thumbnail, play mark and length).
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

public class MsgViewHolderVideo extends MsgViewHolderThumbBase {

    private TextView overlay;

    public MsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        super.inflateContentView();
        overlay = new TextView(context);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        overlay.setShadowLayer(4, 0, 0, Color.BLACK);
        contentContainer.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        VideoAttachment video = (VideoAttachment) message.getAttachment();
        long seconds = video == null ? 0 : TimeUtil.getSecondsByMilliseconds(video.getDuration());
        overlay.setText(String.format("\u25B6 %d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected int[] sourceSize() {
        VideoAttachment video = (VideoAttachment) message.getAttachment();
        return video == null ? new int[2] : new int[]{video.getWidth(), video.getHeight()};
    }

    @Override
    protected String thumbUrl() {
        VideoAttachment video = (VideoAttachment) message.getAttachment();
        return video == null ? null : video.getThumbUrl();
    }

    /**
     * In this stub a tap hands the video URL to whatever app handles this type, whereas the UI kit
     * plays the video in its own screen.
     */
    @Override
    protected String viewMimeType() {
        return "video/*";
    }
}
