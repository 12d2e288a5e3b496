/*
 * RecyclerView adapter that draws each task of the global FileTransferUtil list as a row with a
 * file icon, a name, a status text and either a state icon or a circular progress bar.
 * onBindViewHolder first paints the row from the task's current state, then installs the task's
 * progress callback. That callback posts each transfer event to the activity's UI thread and
 * repaints the row. Each holder remembers the task it was last bound to, and every callback checks
 * this before touching views, because holders are recycled. A row tap goes to an external click
 * listener with the row position. The close button removes the task and reports its position to an
 * optional change listener.
 */
package com.calrelor.im.droid.domian.FileTransfer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.adapter.TabRecycleAdapter;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.Objects;

public class FileTransferListAdapter extends RecyclerView.Adapter {

    /**
     * Set by the activity; while it is null, row taps are ignored.
     */
    private TabRecycleAdapter.MyItemClickListener myItemClickListener;

    private listChangedListener changedListener;
    private LayoutInflater inflater;
    /**
     * Must be an Activity. The callbacks and showToast cast it in order to call runOnUiThread, so
     * any other Context type throws ClassCastException there.
     */
    Context context;

    public FileTransferListAdapter(Context context) {

        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_transfer_item_layout,
                parent, false);

        MyViewHolder vh = new MyViewHolder(rootView);

        return vh;

    }

    /**
     * Looks up the row's views once at creation, so later binds can reuse them without calling
     * findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameTextView;

        private TextView transferState;

        private ImageButton closeBtn;

        private ImageView fileIcon;

        private ImageView stateBtn;

        private CircleProgressbar progressbar;

        /**
         * The task this holder currently shows. It is rewritten on every bind. The progress
         * callbacks compare it by reference so they can ignore events from a task this holder no
         * longer displays.
         */
        private FileTransferTask boundTask;

        public ImageButton getCloseBtn() {
            return closeBtn;
        }

        public TextView getFileNameTextView() {
            return fileNameTextView;
        }

        public TextView getTransferState() {
            return transferState;
        }

        public ImageView getFileIcon() {
            return fileIcon;
        }

        public ImageView getStateBtn() {
            return stateBtn;
        }

        public CircleProgressbar getProgressbar() {
            return progressbar;
        }

        public MyViewHolder(View rootView) {
            super(rootView);


            fileNameTextView = rootView.findViewById(R.id.file_name_text);
            transferState = rootView.findViewById(R.id.transfer_state);

            closeBtn = rootView.findViewById(R.id.close_btn);
            fileIcon = rootView.findViewById(R.id.file_icon);
            progressbar = rootView.findViewById(R.id.circle_progress_bar);
            stateBtn = rootView.findViewById(R.id.task_state_btn);


            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myItemClickListener != null) {
                        // getLayoutPosition gives the row's position as last laid out; the
                        // listener uses it as an index into FileTransferUtil's list.
                        myItemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder vh = (MyViewHolder) holder;

        FileTransferTask task = FileTransferUtil.getFromTaskList(position);
        vh.boundTask = task;

        // Visibility is reset first because a recycled holder may still carry the settings of its
        // previous task; only the Progress case swaps them.
        vh.getProgressbar().setVisibility(View.INVISIBLE);
        vh.getStateBtn().setVisibility(View.VISIBLE);
        // Progress, Wait and None keep this in-progress text. Wait and None reach the default
        // branch and get the pause icon.
        String taskState = AndroidKit.getString(R.string.file_transfer_task_ing);
        int icon = R.drawable.transfer_task_reset_btn;
        switch (task.getState()) {
            case Error: {
                taskState = AndroidKit.getString(R.string.file_transfer_task_error);
                icon = R.drawable.transfer_task_reset_btn;
            }
            break;
            case Completed: {
                taskState = AndroidKit.getString(R.string.file_transfer_task_success);
                icon = R.drawable.transfer_task_success;
            }
            break;
            case Cancel: {
                taskState = AndroidKit.getString(R.string.file_transfer_task_cancel);
                icon = R.drawable.transfer_task_reset_btn;
            }
            break;
            case Pause: {
                taskState = AndroidKit.getString(R.string.file_transfer_task_pause);
                icon = R.drawable.transfer_task_resume_btn;
            }
            break;
            case Progress: {
                // While a transfer runs, the progress bar takes the place of the state icon. The
                // pause icon is still set on the hidden icon view.
                vh.getStateBtn().setVisibility(View.INVISIBLE);
                vh.getProgressbar().setVisibility(View.VISIBLE);
                icon = R.drawable.transfer_task_pause_btn;
            }
            break;
            default:
                icon = R.drawable.transfer_task_pause_btn;
                break;
        }
        vh.getStateBtn().setImageResource(icon);
        vh.getTransferState().setText(taskState);

        // The icon is chosen from the file name; getFileName returns an empty string instead of
        // null.
        vh.getFileIcon().setImageResource(FileIcons.smallIcon(task.getFileName()));
        vh.getFileNameTextView().setText(task.getFileName());

        vh.getCloseBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task is removed by object, not by index. The index passed on is the position
                // captured when this row was bound.
                FileTransferUtil.removeTaskFromList(task);

                if (changedListener != null) {
                    changedListener.onItem(position);
                }
            }
        });

        // Replaces any callback the task already had, so only the most recently bound holder
        // receives its events. If that holder is later rebound to a different task, the boundTask
        // checks drop these events.
        task.progress = new FileTransferTask.FileTransferTaskProgress() {
            @Override
            public void onSuccess() {
                Objects.requireNonNull((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The holder now shows a different task, so this event must not paint over
                        // that row.
                        if (vh.boundTask != task) {
                            return;
                        }
                        vh.getStateBtn().setVisibility(View.VISIBLE);
                        vh.getStateBtn().setImageResource(R.drawable.transfer_task_success);
                        vh.getTransferState().setText(R.string.file_transfer_task_success);
                        vh.getProgressbar().setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onError(String err) {
                Objects.requireNonNull((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.boundTask != task) {
                            return;
                        }
                        vh.getStateBtn().setVisibility(View.VISIBLE);
                        vh.getStateBtn().setImageResource(R.drawable.transfer_task_reset_btn);
                        vh.getTransferState().setText(R.string.file_transfer_task_error);
                        vh.getProgressbar().setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onPause() {
                Objects.requireNonNull((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.boundTask != task) {
                            return;
                        }
                        vh.getStateBtn().setVisibility(View.VISIBLE);
                        vh.getStateBtn().setImageResource(R.drawable.transfer_task_resume_btn);
                        vh.getTransferState().setText(R.string.file_transfer_task_pause);
                        vh.getProgressbar().setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onProgress(long current, long max) {
                Objects.requireNonNull((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.boundTask != task) {
                            return;
                        }
                        // Converts bytes to a percentage. For example, current 512 and max 2048
                        // give 0.25 × 100 = 25. The float casts keep the fraction; integer
                        // division would give 0 for every partial transfer. With max 0 the float
                        // division yields NaN or Infinity rather than throwing.
                        vh.getProgressbar().setProgress((float) current / (float) max * 100);

                        // The status text becomes done/total, with both sizes formatted by
                        // FileUtil.
                        String progress = FileUtil.formatFileSize(current) + "/" + FileUtil.formatFileSize(max);
                        vh.getTransferState().setText(progress);

                    }
                });

            }

            @Override
            public void onCancel() {
                Objects.requireNonNull((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vh.boundTask != task) {
                            return;
                        }
                        vh.getStateBtn().setVisibility(View.VISIBLE);
                        vh.getStateBtn().setImageResource(R.drawable.transfer_task_reset_btn);
                        vh.getTransferState().setText(R.string.file_transfer_task_cancel);
                        vh.getProgressbar().setVisibility(View.INVISIBLE);
                    }
                });
            }
        };

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the global list, so notifyDataSetChanged must follow any
        // change to that list for the view to stay consistent.
        return FileTransferUtil.getTaskListCount();
    }


    public void setOnItemClickListener(TabRecycleAdapter.MyItemClickListener listener) {
        myItemClickListener = listener;
    }

    /**
     * Receives the position of a row whose close button was pressed.
     */
    public interface listChangedListener {
        void onItem(int index);
    }

    public void setChangedListener(listChangedListener listener) {
        changedListener = listener;
    }

    /**
     * Posts the toast to the UI thread, so callers may invoke it from any thread.
     */
    private void showToast(String toast) {
        Objects.requireNonNull((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(context, toast);
            }
        });
    }

}
