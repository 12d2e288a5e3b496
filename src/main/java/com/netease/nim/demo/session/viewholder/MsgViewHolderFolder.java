/*
 * Renders a chat message carrying a FolderAttachment as a card with an icon, a title, an HTML body
 * and a file name, and opens the shared resource on tap. inflateContentView looks the views up in
 * the layout named by getContentResId, and bindContentView fills them from the message's
 * attachment. onItemClick checks the share-folder permission, then opens a collaborator list for
 * request messages, a folder screen for folders or the file itself for files. The attachment is
 * cached in a field, but both bindContentView and onItemClick re-read it from the message first.
 */
package com.netease.nim.demo.session.viewholder;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.session.extension.FolderAttachment;
import com.netease.nim.demo.session.extension.enums.FolderIdEnum;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 分享文件夹
 */
public class MsgViewHolderFolder extends MsgViewHolderBase {

    private ImageView folderIcon;
    private TextView title;
    private TextView folderName;
    private TextView content;
    private FolderAttachment folderAttachment;

    public MsgViewHolderFolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        folderIcon = view.findViewById(R.id.folderIcon);
        // The title and content ids come from the com.faceunity R class and the other two from the
        // app's own R class, so the layout must define views under those ids.
        title = view.findViewById(com.faceunity.R.id.title);
        folderName = view.findViewById(R.id.folderName);
        content = view.findViewById(com.faceunity.R.id.content);
    }

    @Override
    public void bindContentView() {
        folderAttachment = (FolderAttachment) message.getAttachment();
        initDisplay();
    }

    private void initDisplay() {
        // Resource type 2 is treated as a folder (onItemClick maps it to "folder") and gets the
        // fixed folder drawable. Any other type gets an icon chosen by FileIcons from the file
        // name.
        if (2 != folderAttachment.getResourceType()) {
            int smallIcon = FileIcons.smallIcon(folderAttachment.getFileName());
            folderIcon.setImageResource(smallIcon);
        } else {
            folderIcon.setImageResource(R.drawable.folder);
        }
        title.setText(folderAttachment.getTitle());
        // The content is HTML, so Html.fromHtml renders its tags as styling instead of showing
        // them as text.
        content.setText(Html.fromHtml(folderAttachment.getContent()));
        folderName.setText(folderAttachment.getFileName());
        // Transfer messages hide the icon and the file name. The else branch restores both because
        // a recycled holder may still have them hidden from an earlier transfer message.
        if (FolderIdEnum.getFolderIdEnum(folderAttachment.id()) ==
                FolderIdEnum.transfer) {
            folderIcon.setVisibility(View.GONE);
            folderName.setVisibility(View.GONE);
        } else {
            folderIcon.setVisibility(View.VISIBLE);
            folderName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick() {
        // Without Access permission the tap does nothing, including for request messages.
        if (Source.imdRepository.getUserRole().openShareFolder() !=
                UserRole.PermissionType.Access)
            return;
        folderAttachment = (FolderAttachment) message.getAttachment();
        FolderIdEnum folderIdEnum = FolderIdEnum.getFolderIdEnum(folderAttachment.id());
        // Request messages open the collaborator list for the resource instead of the resource
        // itself. The return keeps the type switch below from also running.
        if (FolderIdEnum.askFor == folderIdEnum) {
            String resourceId = folderAttachment.getResourceId();
            int resourceType = folderAttachment.getResourceType();
            String sourceType = 2 == resourceType ? "folder" : "file";
            Bundle bundleInit = IMDReactBridgeEntryPoint.CollaboratorList.getBundle(true);
            Bundle data = new Bundle();
            data.putString("sourceId", resourceId);
            data.putString("sourceType", sourceType);
            bundleInit.putBundle("data", data);
            RnActivity.start(context, bundleInit);
            return;
        }
        // Attachment types other than Folder and File match no case, so the tap does nothing.
        switch (folderAttachment.getTypeEnum()) {
            case Folder: {
                Bundle bundleInit = IMDReactBridgeEntryPoint.CloudSpaceFolder.getBundle(true);
                Bundle data = new Bundle();
                data.putString("folderId", folderAttachment.getResourceId());
                // The flag is passed as the string "true", not as a boolean extra.
                data.putString("isSharedFolder", String.valueOf(true));
                bundleInit.putBundle("data", data);
                RnActivity.start(context, bundleInit);
                break;
            }
            case File:
                IMDHelper.OpenSpaceFile(context,
                        folderAttachment.getFileName(),
                        folderAttachment.getResourceId());
                break;
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_share_folder;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_right_blue_bg;
    }
}
