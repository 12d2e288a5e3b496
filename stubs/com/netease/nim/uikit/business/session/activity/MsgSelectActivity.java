/*
 * Stand-in for the IM UI kit (not served): lets the user check several messages of a chat and forward them one by one or merged.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.MultiRetweetMsgCreatorFactory;
import com.netease.nim.uikit.business.session.module.list.IMMessageWrapper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chat's latest 100 messages with check boxes (the message it was opened for is
 * checked). Each forward button hands the items and the checked uuids to the app bridge
 * (startChoosePageForSelect), which picks the targets and finishes this screen with the result
 * read by the chat screen: extras "data" (uuids), "imAccids", "teamIds" and "multiple_opt".
 */
public class MsgSelectActivity extends UI {

    public static final int MULTIPLE_OPT_ONE_BY_ONE = 1;
    public static final int MULTIPLE_OPT_MERGE = 2;

    private static final String TAG = "MsgSelectActivity";
    private static final String EXTRA_SESSION_ID = "session_id";
    private static final String EXTRA_SESSION_TYPE = "session_type";
    private static final String EXTRA_CHECKED_UUID = "checked_uuid";
    private static final int LIMIT = 100;

    /**
     * Callback base for MultiRetweetMsgCreatorFactory.createMsg: failures are logged and toasted.
     */
    public static class CreateMessageCallbackImpl implements MultiRetweetMsgCreatorFactory.CreateMessageCallback {

        @Override
        public void onFinished(IMMessage message) {
        }

        @Override
        public void onFailed(int code) {
            LogUtil.w(TAG, "merged message failed: " + code);
            ToastHelper.showToast(NimUIKit.getContext(), "Cannot merge these messages (" + code + ")");
        }

        @Override
        public void onException(Throwable exception) {
            LogUtil.e(TAG, "merged message failed", exception);
        }
    }

    private String mSessionID;
    private SessionTypeEnum mSessionType;
    private final List<IMMessageWrapper> items = new ArrayList<>();
    private RecyclerView listView;

    public static void startForResult(Activity activity, String sessionId, SessionTypeEnum sessionType,
                                      String checkedUuid, int requestCode) {
        Intent intent = new Intent(activity, MsgSelectActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType.getValue());
        intent.putExtra(EXTRA_CHECKED_UUID, checkedUuid);
        activity.startActivityForResult(intent, requestCode);
    }

    public String getmSessionID() {
        return mSessionID;
    }

    public SessionTypeEnum getmSessionType() {
        return mSessionType;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(BaseMessageActivity.appBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionID = getIntent().getStringExtra(EXTRA_SESSION_ID);
        mSessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(EXTRA_SESSION_TYPE, 0));
        setTitle(UserInfoHelper.getUserTitleName(mSessionID, mSessionType));
        setContentView(buildContentView());
        load(getIntent().getStringExtra(EXTRA_CHECKED_UUID));
    }

    private LinearLayout buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new SelectAdapter());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        Button oneByOne = new Button(this);
        oneByOne.setText("Forward one by one");
        oneByOne.setOnClickListener(v -> forward(MULTIPLE_OPT_ONE_BY_ONE));
        bar.addView(oneByOne, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button merged = new Button(this);
        merged.setText("Merge and forward");
        merged.setOnClickListener(v -> forward(MULTIPLE_OPT_MERGE));
        bar.addView(merged, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void load(final String checkedUuid) {
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(mSessionID, mSessionType, 0),
                        QueryDirectionEnum.QUERY_OLD, LIMIT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        runOnUiThread(() -> show(result, checkedUuid));
                    }
                });
    }

    private void show(List<IMMessage> messages, String checkedUuid) {
        items.clear();
        int checkedPosition = -1;
        if (messages != null) {
            for (IMMessage message : messages) {
                boolean checked = checkedUuid != null && checkedUuid.equals(message.getUuid());
                if (checked) {
                    checkedPosition = items.size();
                }
                items.add(new IMMessageWrapper(message, checked));
            }
        }
        listView.getAdapter().notifyDataSetChanged();
        listView.scrollToPosition(checkedPosition >= 0 ? checkedPosition : Math.max(items.size() - 1, 0));
    }

    private void forward(int option) {
        List<String> uuids = new ArrayList<>();
        for (IMMessageWrapper item : items) {
            if (item.isChecked()) {
                uuids.add(item.getMessage().getUuid());
            }
        }
        if (uuids.isEmpty()) {
            ToastHelper.showToast(this, "Select messages first");
            return;
        }
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge == null) {
            ToastHelper.showToast(this, "Forwarding is not available");
            return;
        }
        bridge.startChoosePageForSelect(this, items, uuids.toArray(new String[0]), option);
    }

    /** A one-line preview of a message for the list. */
    static String summaryOf(IMMessage message) {
        String content = message.getContent();
        switch (message.getMsgType()) {
            case image:
                return "[Image]";
            case video:
                return "[Video]";
            case audio:
                return "[Voice]";
            case file:
                return "[File]";
            default:
                return TextUtils.isEmpty(content) ? "[Message]" : content;
        }
    }

    private final class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox box = new CheckBox(parent.getContext());
            int pad = ScreenUtil.dip2px(12);
            box.setPadding(pad, pad, pad, pad);
            box.setMaxLines(3);
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(box) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final IMMessageWrapper item = items.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            box.setOnCheckedChangeListener(null);
            IMMessage message = item.getMessage();
            box.setText(UserInfoHelper.getUserDisplayName(message.getFromAccount()) + ": " + summaryOf(message));
            box.setChecked(item.isChecked());
            box.setOnCheckedChangeListener((button, checked) -> item.setChecked(checked));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
