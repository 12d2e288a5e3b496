/*
 * Stand-in for the audio/video call kit (needs devices and a media server): the one-to-one call
 * screen. A plain screen built in code that shows whom the local user is calling, audio or video,
 * a timer counting the seconds since dialling and a hang-up button. Nothing is sent and the other
 * side never answers.
 */
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.common.imageview.HeadImageView;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.util.Locale;

/**
 * While open, AVChatProfile says the local user is in a call; hanging up (button or back) or the
 * screen closing for good clears it. Started without an account it clears that state and closes.
 */
public class AVChatActivity extends Activity {

    private static final String TAG = "AVChatActivity";

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_DISPLAY_NAME = "display_name";
    private static final String EXTRA_CALL_TYPE = "call_type";
    private static final String EXTRA_SOURCE = "source";

    private static final String STATE_DIALLED_AT = "dialled_at";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = Math.max(0, (SystemClock.elapsedRealtime() - dialledAt) / 1000);
            timerView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    private long dialledAt;
    private boolean hungUp;
    private TextView timerView;

    /**
     * Opens the screen calling account. callType is AVChatType's value (1 audio, 2 video);
     * source is kept on the intent only.
     */
    public static void outgoingCall(Context context, String account, String displayName, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_CALL_TYPE, callType);
        intent.putExtra(EXTRA_SOURCE, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        TeamAVChatProfile.TeamAVChatBridge bridge = TeamAVChatProfile.sharedInstance().getTeamAVChatBridge();
        Context wrapped = bridge != null ? bridge.getNewBaseContext(newBase) : null;
        super.attachBaseContext(wrapped != null ? wrapped : newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String account = intent == null ? null : intent.getStringExtra(EXTRA_ACCOUNT);
        if (TextUtils.isEmpty(account)) {
            hangUp();
            return;
        }
        AVChatProfile.getInstance().setAVChatting(true);
        String name = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        boolean video = intent.getIntExtra(EXTRA_CALL_TYPE, AVChatType.AUDIO.getValue()) == AVChatType.VIDEO.getValue();
        dialledAt = savedInstanceState != null
                ? savedInstanceState.getLong(STATE_DIALLED_AT, SystemClock.elapsedRealtime())
                : SystemClock.elapsedRealtime();

        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        HeadImageView avatar = new HeadImageView(this);
        avatar.loadBuddyAvatar(account);
        int size = pad * 6;
        root.addView(avatar, new LinearLayout.LayoutParams(size, size));

        TextView nameView = new TextView(this);
        nameView.setTextSize(22);
        nameView.setText(TextUtils.isEmpty(name) ? account : name);
        root.addView(nameView);

        TextView typeView = new TextView(this);
        typeView.setText((video ? "Video call" : "Audio call") + " · Calling…");
        root.addView(typeView);

        timerView = new TextView(this);
        timerView.setTextSize(28);
        timerView.setPadding(0, pad, 0, pad);
        root.addView(timerView);

        Button hangUpButton = new Button(this);
        hangUpButton.setText("Hang up");
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        root.addView(hangUpButton);
        setContentView(root);

        LogUtil.i(TAG, (video ? "video" : "audio") + " call to " + account);
        tick.run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_DIALLED_AT, dialledAt);
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        if (isFinishing()) {
            hangUp();
        }
        super.onDestroy();
    }

    /** Ends the call: stops the timer, clears AVChatProfile's in-call state and closes. */
    private void hangUp() {
        if (hungUp) {
            return;
        }
        hungUp = true;
        handler.removeCallbacks(tick);
        AVChatProfile.getInstance().setAVChatting(false);
        if (!isFinishing()) {
            finish();
        }
    }
}
