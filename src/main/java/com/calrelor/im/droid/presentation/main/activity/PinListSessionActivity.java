/*
 * Shows a PinListFragment for the account and session ids given in the start intent, under a
 * toolbar titled with the pin string. A receiver registered in onCreate and unregistered in
 * onDestroy listens for the app's contact-chooser broadcast and passes the chosen groups and
 * members to the fragment's onForwardMsg. Media playback is released on every pause.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.helper.MediaHelper;
import com.calrelor.im.droid.presentation.main.fragment.MergeListFragment;
import com.calrelor.im.droid.presentation.main.fragment.PinListFragment;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.List;

public class PinListSessionActivity extends UI {
    /**
     * The three ids go into the intent unchanged; findViews reads them back by the same keys.
     */
    public static void start(Context context, String imAccid, String imAccidFrom, String imTidFrom) {
        Intent intent = new Intent();
        intent.putExtra("imAccid", imAccid);
        intent.putExtra("imAccidFrom", imAccidFrom);
        intent.putExtra("imTidFrom", imTidFrom);
        intent.setClass(context, PinListSessionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_base);
        Watermark.getInstance().show(this);
        init();
        initReceiver();
    }

    @Override
    public void onPause() {
        // Releases media before super.onPause so playback stops when the screen is left.
        MediaHelper.getInstance().release();
        super.onPause();
    }

    private void init() {
        findViews();
        updateToolbar();

    }

    private void updateToolbar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.titleId = R.string.pin_title;
        options.logoId = 0;
        setToolBar(R.id.toolbar, options);
    }

    private void findViews() {
        String imAccid = getIntent().getStringExtra("imAccid");
        String imAccidFrom = getIntent().getStringExtra("imAccidFrom");
        String imTidFrom = getIntent().getStringExtra("imTidFrom");
        // Adds the fragment only when the container is empty, so recreation does not add a second
        // copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    PinListFragment.newInstance(imAccid, imAccidFrom, imTidFrom), R.id.container,
                    MergeListFragment.TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made by initRnFragment's counterpart initReceiver in onCreate.
        unregisterReceiver(contactReceiver);
    }

    private BroadcastReceiver contactReceiver;

    private void initReceiver() {
        contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cast relies on the receiver having been registered with this activity as its
                // context.
                PinListSessionActivity testActivity = (PinListSessionActivity) context;
                // The groups array becomes the session ids and the members array the accounts,
                // passed to onForwardMsg in that order.
                String[] sessionIds = intent.getStringArrayExtra("BROADCAST_CONTACT_GROUPS");
                String[] accounts = intent.getStringArrayExtra("BROADCAST_CONTACT_MEMBERS");

                List<Fragment> list = testActivity.getSupportFragmentManager().getFragments();
                // Takes the first fragment in the manager and casts it, so the PinListFragment
                // must be first in that list.
                PinListFragment childFragment = (PinListFragment) list.get(0);
                childFragment.onForwardMsg(sessionIds, accounts);
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, contactReceiver, new IntentFilter("BROADCAST_CHOSE_ACTION_BroadcastService"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

}
