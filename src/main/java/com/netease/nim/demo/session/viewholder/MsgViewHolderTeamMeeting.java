/*
 * Shows a team meeting invitation with its subject, its channel name and a background that
 * switches to the hang-up image once the attachment reports that the meeting has ended. Tapping it
 * joins the group call through TeamAVChatActivity, unless AVChatKit reports that a call task is
 * already launching.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.TeamMeetingAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.ArrayList;

public class MsgViewHolderTeamMeeting  extends MsgViewHolderBase {
    private TextView room;
    private TextView number;
    private ImageView meeting_bg;


    public MsgViewHolderTeamMeeting(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        room=(TextView)findViewById(R.id.room);
        number=(TextView)findViewById(R.id.number);
        meeting_bg=(ImageView)findViewById(R.id.team_meeting_bg);
    }

    @Override
    public void bindContentView() {
        TeamMeetingAttachment  attachment=(TeamMeetingAttachment)message.getAttachment();
        room.setText(attachment.getMeetingSubject());
        // The localized label gets " : %s" appended, and String.format fills in the channel name.
        String text= AndroidKit.getString(R.string.meeting_number)+" : %s";
        number.setText(String.format(text, attachment.getChannelName()));
        if(attachment.getEnd()){
            meeting_bg.setImageResource(R.drawable.team_meeting_hangup_bg);
        }else{
            meeting_bg.setImageResource(R.drawable.team_meeting_bg);
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_teammeeting;
    }
    @Override
    public void onItemClick() {
        super.onItemClick();

        // 如果该タスク已启动，则不允许发起其它音视频通话
        if (AVChatKit.isMainTaskLaunching()) {
            return ;
        }

        TeamMeetingAttachment  attachment=(TeamMeetingAttachment)message.getAttachment();

        // The member list holds only the current account. The channel name is passed in two
        // argument positions, and an empty string is passed last.
        ArrayList<String>  members=new ArrayList<>();
        members.add(DemoCache.getAccount());
        TeamAVChatActivity.startActivity(AVChatKit.getContext(),false,attachment.getTeamId(),attachment.getChannelName(),members,attachment.getChannelName(),"");


    }

}
