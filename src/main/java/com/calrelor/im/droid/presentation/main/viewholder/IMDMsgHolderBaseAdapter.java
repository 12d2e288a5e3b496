package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hb.dialog.dialog.LoadingDialog;
import com.calrelor.im.droid.data.net.ProgressDownloader;
import com.calrelor.im.droid.data.net.ProgressResponseBody;
import com.calrelor.im.droid.presentation.utilities.AesUtils;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.File;

public class IMDMsgHolderBaseAdapter implements IMDMsgHolderBase {

    private MsgAttachment msgAttachment;
    private Activity context;
    private View viewItem;

    private String content;

    public IMDMsgHolderBaseAdapter(Activity context, ViewGroup parent) {
        this.context = context;
        final int layoutId = getContentResId();
        viewItem = LayoutInflater.from(context).inflate(layoutId, parent, true);
    }

    public MsgAttachment getMsgAttachment() {
        return msgAttachment;
    }

    public void setMsgAttachment(MsgAttachment msgAttachment) {
        this.msgAttachment = msgAttachment;
    }

    /**
     * 获取内容视图的资源id
     *
     * @return resource id
     */
    @Override
    public int getContentResId() {
        return 0;
    }

    // 扩展接口
    @Override
    public void inflateContentView() {
    }

    @Override
    public void bindContentView() {
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder viewHolder) {}

    protected <T extends View> T findViewById(int id) {
        return viewItem.findViewById(id);
    }

    public View getViewItem() {
        return viewItem;
    }

    public Activity getContext() {
        return context;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    protected final void setGravity(View view, int gravity) {
        ((FrameLayout.LayoutParams)view.getLayoutParams()).gravity = gravity;
    }

    /**
     * 设置视图的宽高(像素单位)
     *
     * @param width  视图的宽，单位为：像素
     * @param height 视图的高，单位为：像素
     * @param views  视图集合
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * 强制下载-语音、视频文件
     *
     * @param url 下载路径
     */
    protected void forcedFownload(String url, ProgressResponseBody.DoneListener doneListener) {
        if (url == null) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setCancelable(false);
        dialog.show();
        File file = new File(StorageUtil.getWritePath(AesUtils.getMd5(url), StorageType.TYPE_FILE));
        file.deleteOnExit();
        new ProgressDownloader(url, file, new ProgressResponseBody.ProgressListener() {
            @Override
            public void update(long bytesRead, boolean done) {
                if (done && context != null) {

                    context.runOnUiThread(() -> {
                        dialog.dismiss();
                        if (doneListener != null) {
                            doneListener.onDone(file);
                        }
                    });

                }
            }

            @Override
            public void error(String errMessage) {
                if (context != null) {
                    context.runOnUiThread(() -> {
                        file.delete();
                        dialog.dismiss();
                        AndroidKit.toast(errMessage);
                    });
                }
            }

            @Override
            public void onPreExecute(long contentLength) {
            }
        }).download(0);
    }
}
