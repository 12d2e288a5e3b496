/*
 * Renders an approval notice from a JSON payload whose integer id selects the kind: 1 is a
 * join-team approval, 2 a file approval, and 20 and 21 are approval-name notices. parseData keeps
 * the whole object but caches only id, and every other getter reads the object afresh. Several
 * getters switch keys on id, because kind 1 stores the same facts under different keys.
 * getHtmlStyleTip combines those getters into one localized string, with the file or approval name
 * coloured in the theme colour.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDColorHelper;

/**
 * 1人入群审批 2文件审批
 */
public class VerifyAttachment extends CustomAttachment {
    protected JSONObject data;// 全部数据
    private int id;
    private String targetId;
    private Integer targetType;

    public VerifyAttachment() {
        super(1058);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
        // getInteger is unboxed into the int field, so a payload without id fails here.
        this.id = data.getInteger("id");
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getId() {
        return id;
    }

    /**
     * Reads targetType from the payload; the field written by setTargetType is not consulted.
     */
    public Integer getTargetType() {
        return data.getInteger("targetType");
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }

    // 标题栏
    public String getTitle() {
        // Ids 1 and 2 get their own titles; every other id, including 20 and 21, shares the 20
        // title.
        return id == 1 ? AndroidKit.getString(R.string.im_msg_1058_1_title) :
                id == 2 ? AndroidKit.getString(R.string.im_msg_1058_2_title) :
                        AndroidKit.getString(R.string.im_msg_1058_20_title);
    }

    // 文件名
    public String getFileName() {
        return id == 1 ? data.getString("resourceName") : data.getString("fileName");
    }

    // 审批标题
    public String getApprovalName() {
        return data.getString("approvalName");
    }

    // 审批主题id
    public String getTargetId() {
        return data.getString("targetId");
    }

    // 申请人名称
    public String getApplyMemberName() {
        return id == 1 ? data.getString("teamMemberName") : data.getString("applyMemberName");
    }

    // 审批人名称
    public String getApproveMemberName() {
        return data.getString("approveMemberName");
    }

    // 申请人id
    public String getApplyMemberId() {
        return id == 1 ? data.getString("teamMemberId") : data.getString("applyMemberId");
    }

    // 文件ID
    public String getFileId() {
        return id == 1 ? data.getString("resourceId") : data.getString("fileId");
    }

    // 审批结果
    public String getMode() {
        // Mode 1 maps to the agree text and any other value to the reject text; a missing mode
        // fails on unboxing.
        int mode = data.getInteger("mode");
        return mode == 1 ? AndroidKit.getString(R.string.agree) : AndroidKit.getString(R.string.reject);
    }

    // 提醒内容
    // 1人入群审批 2文件审批
    public String getHtmlStyleTip() {
        // For id 2 the template receives, in order, the approver name, the result text, the
        // applicant name and the coloured file name. Ids other than 1, 2, 20 and 21 yield an empty
        // string.
        return id == 1 ? AndroidKit.getString(R.string.im_msg_1058_1,
                        getApplyMemberName(),
                AndroidKit.toColorHtml(getFileName(),
                IMDColorHelper.getThemeColor(), false)) :
                id == 2 ? AndroidKit.getString(R.string.im_msg_1058_2,
                                getApproveMemberName(),
                                getMode(),
                                getApplyMemberName(),
                        AndroidKit.toColorHtml(getFileName(),
                                IMDColorHelper.getThemeColor(), false)) :
                        id == 20 ? AndroidKit.getString(R.string.im_msg_1058_20,
                                        AndroidKit.toColorHtml(getApprovalName(),
                                                IMDColorHelper.getThemeColor(), false)) :
                                id == 21 ? AndroidKit.getString(R.string.im_msg_1058_21,
                                                AndroidKit.toColorHtml(getApprovalName(),
                                                        IMDColorHelper.getThemeColor(), false)) :
                                        "";
    }

}
