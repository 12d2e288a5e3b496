package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.im.R;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.session.extension.FolderAttachment;

/**
 * 文件消息
 */

public class IMDMsgHolderFolder extends IMDMsgHolderBaseAdapter {

    // 控件
    private ImageView folderIcon;   // icon
    private TextView title;         // title
    private TextView folderName;    // 文件名
    private TextView content;       // 描述

    private FolderAttachment folderAttachment;

    @Override
    public void bindContentView() {
        super.bindContentView();

        folderAttachment = (FolderAttachment) getMsgAttachment();

        initDisplay();
    }

    private void initDisplay() {

        if(2 != folderAttachment.getResourceType()){
            //文件 根据filename得到icon
            int smallIconId = FileIcons.smallIcon(folderAttachment.getFileName());
            folderIcon.setImageResource(smallIconId);
        } else {
            folderIcon.setImageResource(R.drawable.folder);
        }
        title.setText(folderAttachment.getTitle());
        content.setText("@"+ folderAttachment.getTeamMemberName() + " " +folderAttachment.getContent());
        folderName.setText(folderAttachment.getFileName());
    }

    public IMDMsgHolderFolder(Activity context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        folderIcon = (ImageView) findViewById(R.id.folderIcon);
        title = (TextView) findViewById(R.id.title);
        folderName = (TextView) findViewById(R.id.folderName);
        content = (TextView) findViewById(R.id.content);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_share_folder;
    }

}
