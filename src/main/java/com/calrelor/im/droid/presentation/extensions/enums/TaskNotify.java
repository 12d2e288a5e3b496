/*
 * Defines task notification kinds keyed by integer codes and turns a TaskNotifyAttachment into an
 * HTML tip. A caller resolves the code through getTaskNotify, then passes the constant, the
 * attachment and a start time to getHtmlStyleTip. That method reads members, task name, deadline
 * and mission type from the attachment's JSON data and picks a string resource per constant. Names
 * are wrapped by AndroidKit.toColorHtml before being passed as format arguments to
 * AndroidKit.getString.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.TaskNotifyAttachment;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.Date;

public enum TaskNotify {
    /**
     * Fallback for unknown codes; its description is read from resources when the enum class
     * initializes.
     */
    Null(0, AndroidKit.getString(R.string.unknowns)),
    IMDTaskNotify_10(10, "任务提醒"),

    IMDTaskNotify_11(11, "任务提醒"),

    IMDTaskNotify_12(12, "任务提醒"),

    IMDTaskNotify_13(13, "任务提醒"),

    IMDTaskNotify_14(14, "任务提醒"),

    /**变更提醒*/
    IMDTaskNotify_30(30, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_31(31, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_32(32, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_33(33, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_34(34, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_35(35, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_36(36, "任务变更"),
    /**变更提醒*/
    IMDTaskNotify_37(37, "任务变更"),

    IMDTaskNotify_50(50, "任务提醒"),

    IMDTaskNotify_60(60, "任务提醒"),

    IMDTaskNotify_61(61, "任务提醒"),

    IMDTaskNotify_62(62, "任务提醒"),
    ;


    private int value;
    private String desc;

    TaskNotify(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }
    public String getDesc() {
        // Codes 10–14, 50 and 60–62 share the task_notify_10 string. Every other code, Null included,
        // falls to task_notify_30.
        switch (this.value) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return AndroidKit.getString(R.string.task_notify_10);
            case 50:
            case 60:
            case 61:
            case 62:
                return AndroidKit.getString(R.string.task_notify_10);
            default:
                return AndroidKit.getString(R.string.task_notify_30);
        }
    }

    /**
     * Returns the constant whose value matches the argument. Unknown codes such as 20 or 40 return
     * Null, which has no branch in getHtmlStyleTip and so yields an empty string there.
     */
    public static TaskNotify getTaskNotify(int value) {
        for (TaskNotify taskNotify : TaskNotify.values()) {
            if (taskNotify.getValue() == value) {
                return taskNotify;
            }

        }
        return Null;
    }
    /**
     * Builds the tip text for one notification. startTime is used only by the IMDTaskNotify_13 and
     * IMDTaskNotify_30 branches, where it is paired with the deadline in
     * TimeUtil.getTimeShowString. Each matching branch assigns html once, and a constant without a
     * case leaves it as the empty string.
     */
    public static String getHtmlStyleTip(TaskNotify taskNotify, TaskNotifyAttachment attach, long startTime) {
        String html = "";

        // 任务名称
        String taskName = "";
        // 截止时间
        long deadline = 0;
        // 执行人姓名拼接
        String memberName = "";
        // 任务类型
        Integer missionType;

        // 当前登录人是否为执行人
        boolean isMember = false;


        JSONObject data = attach.getData();
        // A missing memberInfo key yields an empty array, so memberName stays empty and isMember
        // stays false.
        JSONArray teamMemberInfoList = data.containsKey("memberInfo") ? data.getJSONArray("memberInfo") : new JSONArray();
        for (Object detail : teamMemberInfoList) {
            JSONObject detailInfo = (JSONObject)detail;
            // Each member name is prefixed with @ and appended, so members A and B give "@A@B".
            memberName = memberName + "@" + detailInfo.getString("TeamMemberName");

            String memberTeamId = detailInfo.getString("TeamMemberId");
            // Once a match sets the flag, the short-circuit skips further id comparisons. The flag
            // only chooses the IMDTaskNotify_12 wording.
            if (!isMember && Source.imdRepository.getTeam().getTeamMemberId().equals(memberTeamId)) {
                isMember = true;
            }
        }

        if (data.containsKey("missionName")) {
            taskName = data.getString("missionName");
        }
        // A name over 29 characters keeps its first 29 and gains "...", so a 40-character name
        // becomes 32 characters. Branches 60 to 62 reread missionName and show it uncut.
        if (taskName.length() > 29) {
            taskName = taskName.substring(0, 29) + "...";
        }
        // Without a deadline key the deadline stays 0, and that 0 is what branches 13 and 30 pass
        // to the time formatting.
        if (data.containsKey("deadline")) {
            deadline = data.getLongValue("deadline");
        }
        // fastjson's getIntValue returns 0 when the key is absent, so missionType is never null
        // here. Only the IMDTaskNotify_10 branch consults it.
        missionType = data.getIntValue("missionType");

        switch (taskNotify) {
            // 任务提醒通知
            case IMDTaskNotify_10: {
                // Mission type 15 uses a wording with only the task name; other types also name
                // the members.
                if (missionType == 15) {
                    html = AndroidKit.getString(R.string.task_notify_content_10_15, AndroidKit.toColorHtml(taskName, "#5258DD", false));
                } else {
                    html = AndroidKit.getString(R.string.task_notify_content_10, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                }
                break;
            }
            case IMDTaskNotify_11: {
                html = AndroidKit.getString(R.string.task_notify_content_11, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_12: {
                // If the current user is one of the listed members, the variant without member
                // names is used.
                if (isMember) {
                    html = AndroidKit.getString(R.string.task_notify_content_12_1, AndroidKit.toColorHtml(taskName, "#5258DD", false));
                } else {
                    html = AndroidKit.getString(R.string.task_notify_content_12, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                }
                break;
            }
            case IMDTaskNotify_13: {
                // 计算时间差
                String time = TimeUtil.getTimeShowString(startTime, deadline, false);

                html = AndroidKit.getString(R.string.task_notify_content_13, AndroidKit.toColorHtml(taskName, "#5258DD", false), time);
                break;
            }
            case IMDTaskNotify_14: {
                html = AndroidKit.getString(R.string.task_notify_content_14, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            // 任务变更通知
            case IMDTaskNotify_30: {
                Date msgDate = new Date(startTime);
                Date dlDate = new Date(deadline);
                // Same time formatting as IMDTaskNotify_13, but the members are named as well.
                String time = TimeUtil.getTimeShowString(startTime, deadline, false);
                html = AndroidKit.getString(R.string.task_notify_content_30, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false), time);
                break;
            }
            case IMDTaskNotify_31: {
                // Here the task name is wrapped in black rather than the highlight colour used
                // elsewhere.
                String htmlTaskName = AndroidKit.toColorHtml(taskName, "#000000", false);

                html = AndroidKit.getString(R.string.task_notify_content_31, AndroidKit.toColorHtml(memberName, "#5258DD", false), htmlTaskName);
                break;
            }
            case IMDTaskNotify_32: {
                html = AndroidKit.getString(R.string.task_notify_content_32, AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_33: {
                html = AndroidKit.getString(R.string.task_notify_content_33, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_34: {
                // The task name is inserted as plain text without colour markup.
                html = AndroidKit.getString(R.string.task_notify_content_34, AndroidKit.toColorHtml(memberName, "#5258DD", false), taskName);
                break;
            }
            case IMDTaskNotify_35: {
                html = AndroidKit.getString(R.string.task_notify_content_35, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_36: {
                html = AndroidKit.getString(R.string.task_notify_content_36, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_37: {
                html = AndroidKit.getString(R.string.task_notify_content_37, AndroidKit.toColorHtml(memberName, "#5258DD", false), AndroidKit.toColorHtml(taskName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_50: {
                // This branch reads its own memberName and surveyName keys instead of the
                // memberInfo list and task name. Absent keys become empty strings.
                String sendMemberName = "";
                if (data.containsKey("memberName")) {
                    sendMemberName = data.getString("memberName");
                }
                String surveyName = "";
                if (data.containsKey("surveyName")) {
                    surveyName = data.getString("surveyName");
                }
                html = AndroidKit.getString(R.string.task_notify_content_50, AndroidKit.toColorHtml(sendMemberName, "#5258DD", false), AndroidKit.toColorHtml(surveyName, "#5258DD", false));
                break;
            }
            // The reminder branches 60 to 62 ignore the truncated taskName and the joined
            // memberName built above. They read their own keys and default each to an empty
            // string.
            case IMDTaskNotify_60: {

                String reminderMemberName = "";
                // 获取指定人
                if (data.containsKey("reminderMemberName")) {
                    reminderMemberName = data.getString("reminderMemberName");
                }

                String missionName = "";
                // 获取任务名称
                if (data.containsKey("missionName")) {
                    missionName = data.getString("missionName");
                }
                html = AndroidKit.getString(R.string.task_notify_content_60, AndroidKit.toColorHtml(reminderMemberName, "#5258DD", false), AndroidKit.toColorHtml(missionName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_61: {
                String missionName = "";
                // 获取任务名称
                if (data.containsKey("missionName")) {
                    missionName = data.getString("missionName");
                }
                html = AndroidKit.getString(R.string.task_notify_content_61, AndroidKit.toColorHtml(missionName, "#5258DD", false));
                break;
            }
            case IMDTaskNotify_62: {
                String missionName = "";
                // 获取任务名称
                if (data.containsKey("missionName")) {
                    missionName = data.getString("missionName");
                }
                html = AndroidKit.getString(R.string.task_notify_content_62, AndroidKit.toColorHtml(missionName, "#5258DD", false));
                break;
            }
        }
        return html;
    }

}
