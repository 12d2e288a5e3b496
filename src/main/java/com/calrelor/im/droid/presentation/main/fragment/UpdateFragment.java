/*
 * Presents an available app update with its version and notes, and offers update or cancel. The
 * Update passed to newInstance drives every view, and the views are looked up and bound again on
 * each resume. Updating opens the download URL through an ACTION_VIEW intent and finishes the host
 * activity. Cancelling either finishes the host or hands control back to WelcomeActivity,
 * depending on whether the update is forced.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.presentation.main.activity.WelcomeActivity;
import com.netease.nim.uikit.common.fragment.TFragment;

public class UpdateFragment extends TFragment {

    public static final String TAG = "UpdateFragment";

    private TextView updateInfo;
    private TextView version;
    private Button cancel;
    private Button update;

    private Update calrelorUpdate;

    public static UpdateFragment newInstance(Update calrelorUpdate) {
        Bundle args = new Bundle();
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(args);
        // The Update is kept only in this instance field and the argument bundle stays empty, so
        // updateViews depends on the fragment having been created through newInstance.
        fragment.calrelorUpdate = calrelorUpdate;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calrelor_flagment_update, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
        updateViews();
    }

    private void initViews() {
        version = (TextView) findView(R.id.version);
        updateInfo = (TextView) findView(R.id.updateInfo);
        cancel = (Button) findView(R.id.cancel);
        update = (Button) findView(R.id.update);

        cancel.setOnClickListener(v -> executeCancel(v));
        update.setOnClickListener(v -> executeUpdate(v));
    }

    private void updateViews() {
        // Example: a version id of 2.3.0 is shown as V 2.3.0.
        version.setText(String.format("V %s", calrelorUpdate.getVersionId()));
        updateInfo.setText(calrelorUpdate.getUpdateInfo());
    }

    private void executeUpdate(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse(calrelorUpdate.getDownloadUrl());
        intent.setData(url);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * When isForce is 1, cancelling finishes the host activity. Any other value requires the host
     * to be WelcomeActivity, and afterCheckForUpdates is called on it to continue.
     */
    private void executeCancel(View view) {
        if (1 == calrelorUpdate.getIsForce()) {//强制更新
            getActivity().finish();
        } else {
            ((WelcomeActivity) getActivity()).afterCheckForUpdates();
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
