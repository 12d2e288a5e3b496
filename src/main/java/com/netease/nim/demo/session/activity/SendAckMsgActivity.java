package com.netease.nim.demo.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.im.R;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * 已读回执消息编辑界面
 *
 * Composes the text of a team message that collects read receipts. The text goes back to the
 * caller (AckMessageAction) under "extra_content" with RESULT_OK, and the caller sends it to the
 * team; leaving without sending gives RESULT_CANCELED.
 */
public class SendAckMsgActivity extends UI {

    private static final String EXTRA_SESSION_ID = "extra_session_id";
    private static final String EXTRA_CONTENT = "extra_content";

    private EditText contentEdit;
    private Button sendButton;

    /**
     * @param sessionId   the team the message will be sent to, named on the screen
     * @param requestCode handed back with the result
     */
    public static void startActivity(Activity activity, String sessionId, int requestCode) {
        Intent intent = new Intent(activity, SendAckMsgActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.input_panel_ack_msg);
        setContentView(buildContentView());
        setResult(RESULT_CANCELED);
    }

    private LinearLayout buildContentView() {
        int pad = ScreenUtil.dip2px(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        // The team the receipts will come from.
        String teamId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        TextView teamText = new TextView(this);
        teamText.setText(TextUtils.isEmpty(teamId) ? "" : TeamHelper.getTeamName(teamId));
        root.addView(teamText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentEdit = new EditText(this);
        contentEdit.setId(R.id.content);
        contentEdit.setGravity(Gravity.TOP | Gravity.START);
        contentEdit.setMinLines(4);
        contentEdit.setHint(R.string.input_panel_ack_msg);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.topMargin = pad / 2;
        root.addView(contentEdit, editParams);

        sendButton = new Button(this);
        sendButton.setText(R.string.ok);
        sendButton.setOnClickListener(v -> send());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        root.addView(sendButton, buttonParams);
        updateSendButton();
        return root;
    }

    /**
     * Only a text with something besides blanks can be sent.
     */
    private void updateSendButton() {
        sendButton.setEnabled(!TextUtils.isEmpty(contentEdit.getText().toString().trim()));
    }

    private void send() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_CONTENT, content);
        setResult(RESULT_OK, data);
        finish();
    }
}
