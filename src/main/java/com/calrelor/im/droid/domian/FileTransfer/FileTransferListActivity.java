/*
 * Screen that lists the global file-transfer tasks held by FileTransferUtil, shows a summary line
 * above them and lets the user cancel running transfers or restart failed ones. onCreate registers
 * a task-list listener, then binds the views, the toolbar and the RecyclerView. Whenever the task
 * count changes, the listener refreshes both the adapter and the summary. onDestroy unregisters
 * the listener. The adapter reads the same global list directly, so the rows and the summary come
 * from one source.
 */
package com.calrelor.im.droid.domian.FileTransfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.adapter.TabRecycleAdapter;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;

public class FileTransferListActivity extends UI {
    private RecyclerView recyclerView;
    private FileTransferListAdapter adapter;
    private Button cancelAllBtn;
    private TextView transferCountText;
    private TextView pauseAllBtn;
    /**
     * Kept as a field so that the exact instance passed to addTaskListListener can be removed
     * again in onDestroy.
     */
    FileTransferUtil.TaskListListener taskListListener;

    /**
     * Opens this screen from any Context through an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FileTransferListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the global util stops calling into this destroyed activity.
        FileTransferUtil.removeTaskListListener(taskListListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_list);

        initReceiver();
        findViews();
        initToolBar();
        initList();
    }

    private void initReceiver() {
        taskListListener = new FileTransferUtil.TaskListListener() {
            @Override
            public void taskListCountChanged() {
                // The callback moves its work onto the UI thread because adapter and view updates
                // must happen there.
                FileTransferListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is rebound because the callback carries no index of what
                        // changed.
                        adapter.notifyDataSetChanged();
                        updateTransferCountText();
                    }
                });
            }
        };
        FileTransferUtil.addTaskListListener(taskListListener);
    }

    /**
     * Builds the summary by scanning every task. Any completed task selects the finished-count
     * text; otherwise any task in Progress selects the in-progress text; otherwise the no-task
     * text is used. Example: with 5 tasks of which 2 are Completed, finish_count is formatted with
     * 2 and 5. With 3 tasks, none Completed and one in Progress, file_transfer_ing is shown. With
     * 3 paused tasks, file_transfer_no_task is shown.
     */
    private void updateTransferCountText() {
        int completedCount = 0;
        boolean progressing = false;
        for (FileTransferTask task : FileTransferUtil.getTaskList()) {
            if (task.getState() == FileTransferTask.FileTransferState.Completed) {
                completedCount++;
            }
            if (task.getState() == FileTransferTask.FileTransferState.Progress) {
                progressing = true;
            }
        }
        String finalStr = getString(R.string.file_transfer_wait_count, FileTransferUtil.getTaskListCount());
        if (completedCount > 0) {
            finalStr = getString(R.string.file_transfer_finish_count, completedCount, FileTransferUtil.getTaskListCount());
        } else if (FileTransferUtil.getTaskListCount() > 0 && progressing) {
            finalStr = getString(R.string.file_transfer_ing);
        } else if (FileTransferUtil.getTaskListCount() == 0 || !progressing) {
            finalStr = getString(R.string.file_transfer_no_task);
        }
        transferCountText.setText(finalStr);
    }

    private void findViews() {
        recyclerView = findView(R.id.recycler_view);
        cancelAllBtn = findView(R.id.all_cancle_btn);
        cancelAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAll();
            }
        });
        transferCountText = findView(R.id.transfer_count);
        // Called as soon as transferCountText is found, so the summary is filled on first display
        // before any listener callback arrives.
        updateTransferCountText();
        pauseAllBtn = findView(R.id.all_pause_btn);
        pauseAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseAll();
            }
        });
    }

    private void initToolBar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.logoId = 0;
        options.titleString = getString(R.string.file_transfer_list);
        setToolBar(R.id.toolbar, options);
    }

    private void initList() {
        adapter = new FileTransferListAdapter(this);
        // A tap acts only on tasks in Cancel or Error. The row index is looked up in the same
        // global list that the adapter binds from.
        adapter.setOnItemClickListener(new TabRecycleAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                FileTransferTask task = FileTransferUtil.getFromTaskList(i);
                switch (task.getState()) {
                    case Cancel:
                    case Error: {
                        // reStart queues a fresh transfer and drops this task from the list, so
                        // the row is replaced rather than updated in place.
                        task.reStart();
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Copies the tasks in Progress into a local list before cancelling any of them, so the cancel
     * calls run over this private copy instead of the global list. Paused, waiting and finished
     * tasks are left as they are.
     */
    private void cancelAll() {
        ArrayList<FileTransferTask> taskList = new ArrayList<>();

        for (FileTransferTask task : FileTransferUtil.getTaskList()) {
            if (task.getState() == FileTransferTask.FileTransferState.Progress) {
                taskList.add(task);
            }
        }
        if (taskList.size() > 0) {
            for (FileTransferTask task : taskList) {
                task.cancel();
            }
        }
    }

    private void pauseAll() {
    }


}
