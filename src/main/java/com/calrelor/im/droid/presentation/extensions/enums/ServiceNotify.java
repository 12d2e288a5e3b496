/*
 * Maps integer service-notification codes to named constants, each with a fixed description.
 * Lookup goes through getServiceNotify, which scans every constant and falls back to Null when no
 * code matches.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public enum  ServiceNotify {
    /**
     * Null's description is read from resources by AndroidKit when the enum class initializes, so
     * it is resolved only once. Its value 0 also makes getServiceNotify(0) return it.
     */
    Null(0, AndroidKit.getString(R.string.unknowns)),
    /**逾期未完成*/
    IMDServiceNotify_1(1, "逾期未完成（一般通知）"),

    /**指定成员完成调查*/
    IMDServiceNotify_2(2, "指定成员完成调查任务（重要通知）"),

    /**逾期未完成*/
    IMDServiceNotify_3(3, "逾期未完成（一般通知）"),

    /**删除了调查*/
    IMDServiceNotify_4(4, "删除了调查（一般通知）"),

    /**邀请关注调查*/
    IMDServiceNotify_5(5, "邀请关注调查（一般通知）"),

    /**到期提醒*/
    IMDServiceNotify_6(6, "到期提醒"),

    /**指定提醒*/
    IMDServiceNotify_7(7, "指定提醒"),

    /**稽核方完成稽核通知给整改人员*/
    IMDServiceNotify_8(8, "稽核方完成稽核通知给整改人员"),

    /**整改人完成整改任务通知给稽核方*/
    IMDServiceNotify_9(9, "整改人完成整改任务通知给稽核方\t"),

    /**整改单项打回通知给整改人*/
    IMDServiceNotify_10(10, "整改单项打回通知给整改人\t"),

    /**整改全部退回通知给整改人*/
    IMDServiceNotify_11(11, "整改全部退回通知给整改人\t"),

    /**完成验收通知*/
    IMDServiceNotify_12(12, "完成验收通知"),

    /**待确认消息*/
    IMDServiceNotify_13(13, "待确认消息"),

    /**稽核邮件发送失败*/
    IMDServiceNotify_14(14, "稽核邮件发送失败"),

    /**稽核历史数据导出*/
    IMDServiceNotify_15(15, "稽核历史数据导出"),

    /**员工证件临期*/
    IMDServiceNotify_31(31, "员工证件临期"),

    /**员工证件过期*/
    IMDServiceNotify_32(32, "员工证件过期"),

    /**员工证件更新*/
    IMDServiceNotify_33(33, "员工证件更新"),

    /**门店证件临期*/
    IMDServiceNotify_34(34, "门店证件临期"),

    /**门店证件过期*/
    IMDServiceNotify_35(35, "门店证件过期"),

    /**门店证件更新*/
    IMDServiceNotify_36(36, "门店证件更新"),
    ;


    private int value;
    private String desc;

    ServiceNotify(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }


    /**
     * Linear scan in declaration order that returns the constant whose value equals the argument.
     * The codes are unique, so at most one matches. Gaps such as 16 to 30, or anything above 36,
     * fall through to Null. For example, 34 returns IMDServiceNotify_34 and 20 returns Null.
     */
    public static ServiceNotify getServiceNotify(int value) {
        for (ServiceNotify serviceNotify : ServiceNotify.values()) {
            if (serviceNotify.getValue() == value) {
                return serviceNotify;
            }

        }
        return Null;
    }
}
