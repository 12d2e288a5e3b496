/*
 * Input-panel action that lets the user send a team text message which requests read receipts. A
 * click checks the current session's team in the local cache and either refuses with a toast or
 * opens the compose screen. When that screen returns under request code 8, the entered text is
 * wrapped in a team message, flagged for acknowledgement and sent through the base action.
 */
package com.netease.nim.demo.session.action;

import android.content.Intent;

import com.calrelor.im.R;
import com.netease.nim.demo.session.activity.SendAckMsgActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

public class AckMessageAction extends BaseAction {

    public AckMessageAction() {
        super(R.drawable.message_plus_ack_selector, R.string.input_panel_ack_msg);
    }

    @Override
    public void onClick() {
        Team t = TeamDataCache.getInstance().getTeamById(getContainer().account);
        // A team missing from the cache (null) is let through. Exactly 100 members is still
        // allowed; 101 or more shows the toast and stops.
        if (t != null && t.getMemberCount() > 100) {
            ToastHelper.showToast(getContainer().activity, "已读回执适用于小于100人的群");
            return;
        }
        SendAckMsgActivity.startActivity(getContainer().activity, getContainer().account, makeRequestCode(8));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            String content = data.getStringExtra("extra_content");
            // The session type is always Team here, since only team sessions reach this flow.
            IMMessage message = MessageBuilder.createTextMessage(getContainer().account, SessionTypeEnum.Team, content);
            // Flags the message so receivers' read state is tracked before it is handed to
            // sendMessage.
            message.setMsgAck();
            sendMessage(message);
        }
    }
}
