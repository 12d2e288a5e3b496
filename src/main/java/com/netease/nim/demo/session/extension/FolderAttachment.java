/*
 * Holds the JSON payload of a folder or file event message and turns it into localized display
 * text. parseData stores the object and packData hands back the same instance. Every getter
 * dereferences that object, so parseData must have run first. The numeric "id" field is mapped
 * through FolderIdEnum to pick a title and a content template, and resourceType chooses between
 * folder and file wording. getContent compares the payload's teamMemberId with the current team
 * member from Source.imdRepository, which decides between text addressed to the reader and an
 * "@name" mention.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.enums.FolderIdEnum;

public class FolderAttachment extends CustomAttachment {

    private JSONObject data;

    public FolderAttachment() {
        super(1012);
    }


    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    /**
     * Maps a numeric permission level to its label: 2 gives edit, 3 gives admin, and any other
     * value falls back to read, including 0 from a missing key.
     */
    public String getAuth(int auth) {
        String result = AndroidKit.getString(R.string.file_auth_read);
        if (auth == 2) {
            result = AndroidKit.getString(R.string.file_auth_edit);
        } else if (auth == 3) {
            result = AndroidKit.getString(R.string.file_auth_admin);
        }
        return result;
    }

    public enum FolderAttachmentType {
        File, Folder
    }

    /**
     * resourceType 2 yields Folder. Every other value yields File, and so does a missing key,
     * which getResourceType reads as 1.
     */
    public FolderAttachmentType getTypeEnum() {
        return getResourceType() == 2? FolderAttachmentType.Folder: FolderAttachmentType.File;
    }

    /**
     * This and getNewAuth use getIntValue, so an absent key reads as 0, which getAuth turns into
     * the read label.
     */
    public int getOldAuth() {
        return data.getIntValue("oldAuth");
    }

    public int getNewAuth() {
        return data.getIntValue("newAuth");
    }


    /**
     * The event code that is compared against FolderIdEnum codes; an absent "id" reads as 0.
     */
    public int id() {
        return data.getIntValue("id");
    }

    public String getSheetCoordinate() {
        return data.getString("sheetCoordinate");
    }

    public String getSheetName() {
        return data.getString("sheetName");
    }

    /**
     * A share event takes its title from resourceType: 2 gives the folder-share string and
     * anything else the file-share string. Every other event uses its enum description.
     */
    public String getTitle() {
        FolderIdEnum type = FolderIdEnum.getFolderIdEnum(id());

        if (type == FolderIdEnum.shareFolderOrFile) {
            return AndroidKit.getString(getResourceType() == 2? R.string.share_folder: R.string.share_file);
        }

        return type.getDesc();
    }

    /**
     * The key depends on the event. A transfer reads "memberName", and a comment or linkage reads
     * "fileName". Any other event prefers "resourceName" and falls back to "fileName" when that is
     * null.
     */
    public String getFileName() {

        if (id() == FolderIdEnum.transfer.getCode())
            return data.getString("memberName");
        else if (id() == FolderIdEnum.comment.getCode() || id() == FolderIdEnum.linkage.getCode())
            return data.getString("fileName");
        else
            return data.getString("resourceName") != null? data.getString("resourceName"): data.getString("fileName");

    }

    /**
     * A transfer carries the person in "memberName", so that event reads it instead of
     * "teamMemberName".
     */
    public String getTeamMemberName() {

        if (id() == FolderIdEnum.transfer.getCode())
            return data.getString("memberName");
        else
            return data.getString("teamMemberName");

    }

    public String getTeamMemberId() {
        return data.getString("teamMemberId");
    }

    /**
     * Builds the message body for each event type. Where a branch compares with the current team
     * member, a match selects the "content1" text addressed to the reader. Otherwise the text
     * starts with "@" and the member name.
     */
    public String getContent() {

        FolderIdEnum type = FolderIdEnum.getFolderIdEnum(id());
        if (type == FolderIdEnum.linkage) {


            if (Source.imdRepository.getTeam().getTeamMemberId().equals(getTeamMemberId()))
                return AndroidKit.getString(R.string.file_linkage_content1);
            else
                return  "@" + getTeamMemberName()+ AndroidKit.getString(R.string.file_linkage_content2);
        } else if (type == FolderIdEnum.aitMember) {

            if (Source.imdRepository.getTeam().getTeamMemberId().equals(getTeamMemberId()))
                return AndroidKit.getString(R.string.file_ait_member_content1);
            else
                return  "@" + getTeamMemberName() + " "+ AndroidKit.getString(R.string.file_ait_member_content2);
        } else if (type == FolderIdEnum.askFor) {

            if (Source.imdRepository.getTeam().getTeamMemberId().equals(getTeamMemberId()))
                return AndroidKit.getString(R.string.file_ask_for_content1);
            else
                return  "@" + getTeamMemberName() + " "+ AndroidKit.getString(R.string.file_ask_for_content2);
        } else if (type == FolderIdEnum.shareFolderOrFile) {

            String typeStr;
            // A resourceType of 2 puts the folder word into the share template; any other value
            // puts the file word.
            if (data.getInteger("resourceType") == 2) {
                typeStr = AndroidKit.getString(R.string.folder);
            } else {
                typeStr = AndroidKit.getString(R.string.file);
            }

            if (Source.imdRepository.getTeam().getTeamMemberId().equals(getTeamMemberId())) {
                return AndroidKit.getString(R.string.file_share_content1, typeStr);
            } else {
                return  "@" + AndroidKit.getString(R.string.file_share_content2, new Object[]{getTeamMemberName(), typeStr});
            }
        } else if (type == FolderIdEnum.comment) {

            int opeType = data.getInteger("opeType"); //操作类型
            String memberName = getTeamMemberName();

            // When the commenter is the current member, the name is replaced by the localized
            // "you" string before it is joined to the action text.
            if (Source.imdRepository.getTeam().getTeamMemberId().equals(getTeamMemberId()))
                memberName = AndroidKit.getString(R.string.you);


            String str;
            // Operation codes 1 to 6 map to add, reply, resolve, resume, delete and change, and
            // any other code shows "***". Example: opeType 2 from another member gives that
            // member's name followed by the comment template filled with the reply text.
            switch (opeType) {

                case 1:
                    str = AndroidKit.getString(R.string.file_comment_add);
                    break;
                case 2:
                    str = AndroidKit.getString(R.string.file_comment_reply);
                    break;
                case 3:
                    str = AndroidKit.getString(R.string.file_comment_resolve);
                    break;
                case 4:
                    str = AndroidKit.getString(R.string.file_comment_resume);
                    break;
                case 5:
                    str = AndroidKit.getString(R.string.file_comment_delete);
                    break;
                case 6:
                    str = AndroidKit.getString(R.string.file_comment_change);
                    break;
                default:
                    str = "***";
                    break;
            }
            return memberName + AndroidKit.getString(R.string.file_comment_content, str);
        } else if (type == FolderIdEnum.transfer) {

            // Wraps the member's name in gray HTML color markup before placing it in the transfer
            // template.
            return AndroidKit.getString(R.string.file_transfer_to_you, AndroidKit.toColorHtml(getTeamMemberName(), "#AEAEB2", false));
        } else if (type == FolderIdEnum.changePermission) {
            // Both levels go through getAuth. For example, oldAuth 1 and newAuth 3 fill the
            // template with the read label and the admin label.
            return  AndroidKit.getString(R.string.file_change_permission, getTeamMemberName(), getAuth(getOldAuth()), getAuth(getNewAuth()));
        } else if (type == FolderIdEnum.everyOne) {

            return AndroidKit.getString(R.string.file_change_owner,
                    getTeamMemberName(),
                    getResourceType() == 2? AndroidKit.getString(R.string.folder): AndroidKit.getString(R.string.file));

        } else if (type == FolderIdEnum.removePermission) {
            return  AndroidKit.getString(R.string.file_remove_permission, getTeamMemberName(), getResourceType() == 2? AndroidKit.getString(R.string.folder): AndroidKit.getString(R.string.file));
        } else if (type == FolderIdEnum.TableReference) {
            // Fills the member name, sheet name and cell coordinate, all read directly from the
            // payload.
            return  AndroidKit.getString(R.string.file_table_reference, getTeamMemberName(), getSheetName(), getSheetCoordinate());
        } else if (type == FolderIdEnum.newVersionUpload) {
            // getVersionNum returns "" when "onlyOfficeVersion" is absent, which leaves the
            // version slot empty.
            return  AndroidKit.getString(R.string.file_new_version_upload, getVersionNum());
        } else {
            // Any other event falls back to an "@name" mention followed by the event title.
            return  "@" + getTeamMemberName() + " " + getTitle();
        }

    }

    /**
     * Returns "resourceId" when it is non-null, otherwise "fileId".
     */
    public String getResourceId() {
        return (data.getString("resourceId") != null? data:data).getString("resourceId") != null? data.getString("resourceId"): data.getString("fileId");
    }

    /**
     * A missing key defaults to 1, which every caller here treats as a file.
     */
    public int getResourceType () {
        return data.containsKey("resourceType")? data.getInteger("resourceType"):1;
    }

    public String getVersionNum () {
        return data.containsKey("onlyOfficeVersion")? data.getString("onlyOfficeVersion"):"";
    }

}
