/*
 * Maps shared-folder and shared-file notice codes to localized labels. The constants cover 0 to 9
 * plus 11 and 12; there is no constant for 10. Each label is resolved into desc when the class
 * loads, but getDesc looks it up again from code on every call. getFolderIdEnum turns an incoming
 * code into a constant, with nil as the fallback.
 */
package com.netease.nim.demo.session.extension.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

// 共享文件夹、共享文件模块
public enum FolderIdEnum {
    nil(0, AndroidKit.getString(R.string.custom_msg_file_0)), // (未知)
    shareFolderOrFile(1, AndroidKit.getString(R.string.custom_msg_file_1)), // 共享文件夹/文件
    changePermission(2, AndroidKit.getString(R.string.custom_msg_file_2)), // 变更共享权限
    everyOne(3, AndroidKit.getString(R.string.custom_msg_file_3)), // 全员共享
    transfer(4, AndroidKit.getString(R.string.custom_msg_file_4)),  // 转交跟进
    removePermission(5, AndroidKit.getString(R.string.custom_msg_file_5)), // 去除权限 (去除共享权限)
    aitMember(6, AndroidKit.getString(R.string.custom_msg_file_6)), // @成员(@成员)
    askFor(7, AndroidKit.getString(R.string.custom_msg_file_7)), // 向你请求 (向你请求共享权限)
    comment(8, AndroidKit.getString(R.string.custom_msg_file_8)), // 添加批注(添加批注)
    linkage(9, AndroidKit.getString(R.string.custom_msg_file_9)), // 共享文件联动跟进
    TableReference(11, AndroidKit.getString(R.string.custom_msg_file_11)), // 表格引用通知
    newVersionUpload(12, AndroidKit.getString(R.string.custom_msg_file_12)); // 新版本上传

    private String desc;
    private int code;

    FolderIdEnum(int code, String desc) {
        this.desc = desc;
        this.code = code;
    }

    public String getDesc() {
        // Cases must mirror the constants' codes; codes without a case, such as 0 and 10, give the
        // unknown label.
        switch (code) {
            case 1:
                return AndroidKit.getString(R.string.custom_msg_file_1);
            case 2:
                return AndroidKit.getString(R.string.custom_msg_file_2);
            case 3:
                return AndroidKit.getString(R.string.custom_msg_file_3);
            case 4:
                return AndroidKit.getString(R.string.custom_msg_file_4);
            case 5:
                return AndroidKit.getString(R.string.custom_msg_file_5);
            case 6:
                return AndroidKit.getString(R.string.custom_msg_file_6);
            case 7:
                return AndroidKit.getString(R.string.custom_msg_file_7);
            case 8:
                return AndroidKit.getString(R.string.custom_msg_file_8);
            case 9:
                return AndroidKit.getString(R.string.custom_msg_file_9);
            case 11:
                return AndroidKit.getString(R.string.custom_msg_file_11);
            case 12:
                return AndroidKit.getString(R.string.custom_msg_file_12);
            default:
                return AndroidKit.getString(R.string.custom_msg_file_0);
        }
    }

    /**
     * Only the stored field changes; getDesc never reads it.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Constants are shared singletons, so a changed code affects every later getFolderIdEnum
     * lookup and getDesc result.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Scans all constants in declaration order: for example, 11 returns TableReference, while 10
     * has no constant and returns nil.
     */
    public static FolderIdEnum getFolderIdEnum(int code) {
        for (FolderIdEnum folderIdEnum : FolderIdEnum.values()) {
            if (code == folderIdEnum.getCode()) {
                return folderIdEnum;
            }
        }
        return nil;
    }
}
