/*
 * Adds a state text and a different saved-row click to the download rows. The parent binds name,
 * progress and button first, then this adds the state description and re-enables the button that
 * the parent disables for Completed rows. A click on that button reaches onCompletedClick, which
 * shows the file path.
 */
package com.calrelor.im.droid.presentation.main.activity.dowlodtest;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;

import java.util.List;

/**
 * Rows of LimitActivity. Like DownloadAdapter, plus a state text, since here downloads beyond the
 * manager's running limit show as waiting; a saved row shows where its file is.
 */
public class LimitDownloadAdapter extends DownloadAdapter {

    private final Context mContext;

    public LimitDownloadAdapter(Context context, List<DownloadInfo> data) {
        super(data);
        mContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_limit_download;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DownloadInfo info = mData.get(position);
        // Looked up on each bind, since ViewHolder holds no field for it; item_limit_download must
        // contain tv_status.
        TextView status = holder.itemView.findViewById(R.id.tv_status);
        status.setText(info.getDownloadStatus().getDes());
        if (info.getDownloadStatus() == FileTransferTask.FileTransferState.Completed) {
            holder.downloadButton.setText("已完成");
            holder.downloadButton.setEnabled(true);
        }
    }

    @Override
    protected boolean onCompletedClick(DownloadInfo info) {
        Toast.makeText(mContext, info.getFilePath(), Toast.LENGTH_SHORT).show();
        // True makes the parent's click handler return before starting a download or refreshing
        // the row.
        return true;
    }
}
