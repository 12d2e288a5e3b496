/*
 * Stand-in for the IM UI kit (not served): a grid of a chat's pictures and videos, newest first.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MsgSearchOption;
import com.netease.nimlib.sdk.msg.model.SearchOrderEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Arguments: "sessionId" and "sessionTypeEnum" (the SessionTypeEnum value). The media come from
 * MsgService.searchMessage; tapping one opens its URL in a viewer app.
 */
public class VideoAndPicFragment extends TFragment {

    private static final int COLUMNS = 4;

    private final List<IMMessage> media = new ArrayList<>();
    private RecyclerView grid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        grid.setAdapter(new MediaAdapter());
        return grid;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String sessionId = args.getString("sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(args.getInt("sessionTypeEnum"));
        MsgSearchOption option = new MsgSearchOption();
        option.setMessageTypes(new ArrayList<>(Arrays.asList(MsgTypeEnum.image, MsgTypeEnum.video)));
        option.setOrder(SearchOrderEnum.DESC);
        NIMClient.getService(MsgService.class).searchMessage(sessionType, sessionId, option)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        grid.post(() -> {
                            media.clear();
                            if (result != null) {
                                media.addAll(result);
                            }
                            grid.getAdapter().notifyDataSetChanged();
                        });
                    }
                });
    }

    private final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int size = ScreenUtil.screenWidth / COLUMNS;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            int gap = ScreenUtil.dip2px(1);
            cell.setPadding(gap, gap, gap, gap);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.parseColor("#DDDDDD"));
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView play = new TextView(parent.getContext());
            play.setText("\u25B6");
            play.setTextColor(Color.WHITE);
            play.setShadowLayer(4, 0, 0, Color.BLACK);
            cell.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final IMMessage message = media.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            cell.getChildAt(1).setVisibility(message.getMsgType() == MsgTypeEnum.video ? View.VISIBLE : View.GONE);
            FileAttachment attachment = message.getAttachment() instanceof FileAttachment
                    ? (FileAttachment) message.getAttachment() : null;
            Object source = null;
            if (attachment != null) {
                String path = attachment.getPath();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    source = new File(path);
                } else {
                    source = attachment instanceof VideoAttachment
                            ? ((VideoAttachment) attachment).getThumbUrl() : attachment.getUrl();
                }
            }
            Glide.with(image).load(source).into(image);
            cell.setOnClickListener(v -> open(attachment, message.getMsgType() == MsgTypeEnum.video));
        }

        @Override
        public int getItemCount() {
            return media.size();
        }
    }

    private void open(FileAttachment attachment, boolean video) {
        if (attachment == null || TextUtils.isEmpty(attachment.getUrl()) || getContext() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(attachment.getUrl()), video ? "video/*" : "image/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No viewer app.
        }
    }
}
