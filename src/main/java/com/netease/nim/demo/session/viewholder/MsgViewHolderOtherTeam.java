package com.netease.nim.demo.session.viewholder;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.faceunity.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.OtherTeamMsgAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * Shows a notice about unread messages in another team; tapping it offers to switch to that team.
 */
public class MsgViewHolderOtherTeam extends MsgViewHolderBase {

    private TextView title;
    private TextView content;
    private ImageView imageView;

    private OtherTeamMsgAttachment attachment;

    public MsgViewHolderOtherTeam(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        imageView = view.findViewById(com.calrelor.im.R.id.imageView3);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindContentView() {
        // Kept in a field so onItemClick reads teamId from the message bound most recently.
        attachment = (OtherTeamMsgAttachment) message.getAttachment();
        JSONObject jsonObject = attachment.getData();
        String teamIcon = jsonObject.getString("teamIcon");
        String teamName = jsonObject.getString("teamName");

        Integer msgCount = jsonObject.getInteger("msgNum");
        // The link text is wrapped in a colour HTML string, so the combined tip must be rendered
        // through Html.fromHtml.
        String spannable = AndroidKit.toColorHtml(AndroidKit.getString(com.calrelor.im.R.string.msg_click_switch_other_team), "#5258DD", false);
        // The argument order (team name, message count, coloured text) must match the placeholders
        // in other_team_msg_tip.
        String spannable2 = AndroidKit.getString(com.calrelor.im.R.string.other_team_msg_tip, teamName, msgCount, spannable);
        title.setText(teamName);
        content.setText(Html.fromHtml(spannable2));

        // An empty or missing icon skips loading entirely.
        if (!TextUtils.isEmpty(teamIcon)) {
            RequestBuilder<Drawable> builder = Glide.with(AndroidKit.getContext()).load(teamIcon).placeholder(com.calrelor.im.R.drawable.msg_team_placeholder);
            builder.into(imageView);
        }

    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        String teamId = attachment.getData().getString("teamId");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Confirming notifies the bridge with teamId and then finishes the host activity. This
        // throws ClassCastException unless context is an AppCompatActivity.
        AlertDialog dialog = builder.setTitle(AndroidKit.getString(com.calrelor.im.R.string.alert_tip)).setMessage(com.calrelor.im.R.string.alert_change_team).setPositiveButton(AndroidKit.getString(com.calrelor.im.R.string.alert_commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IMDReactBridgeEvent.onChangeTeam(teamId);
                ((AppCompatActivity) context).finish();
            }
        }).setNegativeButton(AndroidKit.getString(com.calrelor.im.R.string.cancel), null).create();
        dialog.show();
    }

    @Override
    public int getContentResId() {
        // Reuses the knowledge message layout, which must provide title, content and imageView3.
        return com.calrelor.im.R.layout.nim_message_item_knowledge;
    }

    @Override
    protected int leftBackground() {
        return com.calrelor.im.R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return com.calrelor.im.R.drawable.nim_message_right_blue_bg;
    }
}
