package com.calrelor.im.droid.presentation.main.activity.dowlodtest;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadManager;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadObserver;

import java.util.List;

/**
 * Rows of LimitActivity. Like DownloadAdapter, plus a state text, since here downloads beyond the
 * manager's running limit show as waiting. Works on the activity's list in place, keyed by URL.
 */
public class LimitDownloadAdapter extends RecyclerView.Adapter<LimitDownloadAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<DownloadInfo> mData;

    /**
     * Each item is replaced by the manager's current state of its URL, so running, waiting or saved
     * downloads show as such.
     */
    public LimitDownloadAdapter(Context context, List<DownloadInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        for (int i = 0; i < mData.size(); i++) {
            mData.set(i, DownloadManager.getInstance().createDownInfo(mData.get(i).getUrl()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_limit_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadInfo info = mData.get(position);
        holder.fileName.setText(info.getFileName());
        holder.status.setText(info.getDownloadStatus().getDes());

        long total = info.getTotal();
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(total > 0 ? (int) (info.getProgress() * 100L / total) : 0);
        String done = Formatter.formatFileSize(mContext, info.getProgress());
        if (total > 0) {
            holder.progressText.setText(done + " / " + Formatter.formatFileSize(mContext, total));
        } else {
            holder.progressText.setText(info.getProgress() > 0 ? done : "");
        }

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
                holder.downloadButton.setText("已完成");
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

    private void refresh(int position) {
        mData.set(position, DownloadManager.getInstance().createDownInfo(mData.get(position).getUrl()));
        notifyItemChanged(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fileName;
        final TextView status;
        final ProgressBar progressBar;
        final TextView progressText;
        final Button downloadButton;
        final Button cancelButton;

        ViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.tv_file_name);
            status = itemView.findViewById(R.id.tv_status);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressText = itemView.findViewById(R.id.tv_progress);
            downloadButton = itemView.findViewById(R.id.btn_download);
            cancelButton = itemView.findViewById(R.id.btn_cancel);

            // A running or waiting download pauses, a saved one shows where it is, and any other
            // row starts or resumes (it may wait for a slot).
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
                } else if (state == FileTransferTask.FileTransferState.Completed) {
                    Toast.makeText(mContext, info.getFilePath(), Toast.LENGTH_SHORT).show();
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
