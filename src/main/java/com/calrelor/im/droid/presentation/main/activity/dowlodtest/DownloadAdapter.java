package com.calrelor.im.droid.presentation.main.activity.dowlodtest;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadManager;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadObserver;

import java.util.List;

/**
 * Rows of MultipleActivity: file name, progress bar and text, a start/pause button and a cancel
 * button per download. Works on the activity's list in place; each row is keyed by its URL.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    protected final List<DownloadInfo> mData;

    /**
     * Each item is replaced by the manager's current state of its URL, so downloads still running
     * or already saved show as such.
     */
    public DownloadAdapter(List<DownloadInfo> data) {
        mData = data;
        for (int i = 0; i < mData.size(); i++) {
            mData.set(i, DownloadManager.getInstance().createDownInfo(mData.get(i).getUrl()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    protected int getLayoutId() {
        return R.layout.item_download;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadInfo info = mData.get(position);
        holder.fileName.setText(info.getFileName());

        long total = info.getTotal();
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(total > 0 ? (int) (info.getProgress() * 100L / total) : 0);
        String done = Formatter.formatFileSize(holder.itemView.getContext(), info.getProgress());
        if (total > 0) {
            holder.progressText.setText(done + " / " + Formatter.formatFileSize(holder.itemView.getContext(), total));
        } else {
            holder.progressText.setText(info.getProgress() > 0 ? done : "");
        }

        holder.downloadButton.setEnabled(true);
        switch (info.getDownloadStatus()) {
            case Progress:
            case Wait:
                holder.downloadButton.setText("暂停");
                break;
            case Pause:
                holder.downloadButton.setText("继续");
                break;
            case Error:
                holder.downloadButton.setText("重试");
                break;
            case Completed:
                holder.downloadButton.setText("完成");
                holder.downloadButton.setEnabled(false);
                break;
            default:
                holder.downloadButton.setText("下载");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Shows a DownloadInfo event in the row of its URL. Events of URLs not listed are ignored.
     */
    public void updateProgress(DownloadInfo downloadInfo) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getUrl().equals(downloadInfo.getUrl())) {
                mData.set(i, downloadInfo);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * A click on the download button of a saved row; false lets the row start again.
     */
    protected boolean onCompletedClick(DownloadInfo info) {
        return false;
    }

    /**
     * Re-reads the row's state from the manager after a click, because MultipleActivity does not
     * refresh rows on Pause or Wait events.
     */
    private void refresh(int position) {
        mData.set(position, DownloadManager.getInstance().createDownInfo(mData.get(position).getUrl()));
        notifyItemChanged(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fileName;
        final ProgressBar progressBar;
        final TextView progressText;
        final Button downloadButton;
        final Button cancelButton;

        ViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.tv_file_name);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressText = itemView.findViewById(R.id.tv_progress);
            downloadButton = itemView.findViewById(R.id.btn_download);
            cancelButton = itemView.findViewById(R.id.btn_cancel);

            // A running or waiting download pauses; any other row starts or resumes.
            downloadButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                DownloadInfo info = mData.get(position);
                FileTransferTask.FileTransferState state = info.getDownloadStatus();
                if (state == FileTransferTask.FileTransferState.Progress
                        || state == FileTransferTask.FileTransferState.Wait) {
                    DownloadManager.getInstance().pauseDownload(info.getUrl());
                } else if (state == FileTransferTask.FileTransferState.Completed && onCompletedClick(info)) {
                    return;
                } else {
                    DownloadManager.getInstance().download(info.getUrl(), new DownloadObserver());
                }
                refresh(position);
            });
            cancelButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                DownloadManager.getInstance().cancelDownload(mData.get(position).getUrl());
                refresh(position);
            });
        }
    }
}
