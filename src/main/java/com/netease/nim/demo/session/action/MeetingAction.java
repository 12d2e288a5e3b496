package com.netease.nim.demo.session.action;

import com.calrelor.im.R;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/**
 * Starts a video meeting of the team through the app's call bridge, which opens the meeting
 * screen to create it for the team of this chat.
 */
public class MeetingAction extends BaseAction {

    public MeetingAction() {
        super(R.drawable.message_plus_meeting_selector, R.string.input_panel_meeting);
    }

    @Override
    public void onClick() {
        TeamAVChatProfile.sharedInstance().getTeamAVChatBridge()
                .startAudioVideoCall(getActivity(), AVChatType.VIDEO, true, true);
    }
}
