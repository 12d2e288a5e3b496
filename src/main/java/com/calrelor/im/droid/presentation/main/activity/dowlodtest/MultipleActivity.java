/*
 * Lists a fixed set of files in a RecyclerView and keeps each row in step with download status
 * events. onCreate fills mData, wires DownloadAdapter to the list and registers with the default
 * EventBus. Each posted DownloadInfo reaches update on the main thread, which refreshes the row
 * for progress, completion and cancel, and shows a toast for pause, cancel and error. onDestroy
 * unregisters, which ends delivery.
 */
package com.calrelor.im.droid.presentation.main.activity.dowlodtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultipleActivity extends UI {
    private RecyclerView recycler_view;
    private DownloadAdapter mAdapter;
    private List<DownloadInfo> mData = new ArrayList<>();

    /**
     * The context is cast to Activity, so passing any other Context type throws
     * ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MultipleActivity.class);
        ((Activity) context).startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_test);


        // Paired with the unregister in onDestroy; the @Subscribe method below is what lets the
        // bus accept this registration.
        EventBus.getDefault().register(this);
        recycler_view = findViewById(R.id.recycler_view);

        mData.add(new DownloadInfo("http://files.example/v2/teamfile/1ca447a600580cdcb575ab9348536f38/CM10086_android_V4.8.0_20180708_A0001.apk"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/f063d3c2c4a32a8143fc4f36be39cfd9/jtyh.patch"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/482fd8d425d25f3c3fbdb83156a85af1/IMG_20160508_184212.jpg"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/c0ab1e924a99738a268c137f60f3a6db/IMG_20160525_115133.jpg"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/5fe13f1385a0112fb75fceed364088e7/IMG_20180818_132629.jpg"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/da43a96fde668d4c3fd6f89b8da7e20c/5b726910e7bce766b218d0ee.jpg"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/ac43a96d0f21e83cd3967e60e6775d1d/sf_updata.apk"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/长城金禧利年金保险菁华版（A计划）.pdf"));
        mData.add(new DownloadInfo("http://files.example/v2/teamfile/2b1d7f518fbcf467ec9bf748743bea80/D90B2EA927372212B33BB673318AA1A1361024EB20B8493A9B23E8178DF3D001"));

        // Built once mData holds all nine entries, so the first layout shows every file.
        mAdapter = new DownloadAdapter(mData);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // Change animations are then disabled on the default item animator, so a refreshed row is
        // redrawn in place instead of cross-faded; the cast assumes a SimpleItemAnimator.
        recycler_view.setAdapter(mAdapter);
        ((SimpleItemAnimator) recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    /**
     * MAIN mode delivers on the UI thread even when a worker posts the event, which adapter and
     * Toast calls require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(DownloadInfo downloadInfo) {
        // With the constant on the left, a null status matches no branch and is ignored instead of
        // throwing.
        if (FileTransferTask.FileTransferState.Progress.equals(downloadInfo.getDownloadStatus())) {
            mAdapter.updateProgress(downloadInfo);
        } else if (FileTransferTask.FileTransferState.Completed.equals(downloadInfo.getDownloadStatus())) {
            mAdapter.updateProgress(downloadInfo);
        } else if (FileTransferTask.FileTransferState.Pause.equals(downloadInfo.getDownloadStatus())) {
            // Pause only shows a toast; the adapter is not told, so the row keeps its last drawn
            // state. A status outside these five, such as Wait, falls through every branch and
            // changes nothing.
            Toast.makeText(this, "下载暂停", Toast.LENGTH_SHORT).show();
        } else if (FileTransferTask.FileTransferState.Cancel.equals(downloadInfo.getDownloadStatus())) {
            mAdapter.updateProgress(downloadInfo);
            Toast.makeText(this, "下载取消", Toast.LENGTH_SHORT).show();
        } else if (FileTransferTask.FileTransferState.Error.equals(downloadInfo.getDownloadStatus())) {
            // Error also only toasts, leaving the row as it was.
            Toast.makeText(this, "下载出错", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this call, posted DownloadInfo events no longer reach update.
        EventBus.getDefault().unregister(this);
    }
}
