/*
 * Shows a MergeListFragment built from a JSON string passed in the start intent, under a toolbar
 * with a back arrow and the merge title. The fragment is added once into R.id.container, and any
 * media playback is released whenever the screen pauses.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.helper.MediaHelper;
import com.calrelor.im.droid.presentation.main.fragment.MergeListFragment;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MergeListActivity extends UI {

    /**
     * The JSON is passed through unchanged as the "json" extra; findViews hands it to
     * MergeListFragment.newInstance.
     */
    public static void start(Context context, String json) {
        Intent intent = new Intent();
        intent.putExtra("json",json);
        intent.setClass(context, MergeListActivity.class);
        context.startActivity(intent);
    }

    List<IMMessage> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_base);
        Watermark.getInstance().show(this);
        init();
    }


    private void init() {
        findViews();
        updateToolbar();

    }

    private void updateToolbar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.titleId = R.string.merge_title;
        options.logoId = 0;
        setToolBar(R.id.toolbar, options);
    }

    private void findViews() {
        String json = getIntent().getStringExtra("json");
        // Adds the fragment only when the container is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    MergeListFragment.newInstance(json), R.id.container,
                    MergeListFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Releases playback before super.onPause so audio does not keep playing once the screen is
        // left.
        MediaHelper.getInstance().release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
