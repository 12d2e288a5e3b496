package com.calrelor.im.droid.presentation.main.reminder;

import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;

/**
 *
 * 未读红点
 */

public class ReminderId {
    // 无效id
    public static final int INVALID = -1;

    public static final int SESSION = 1;

    public static final int WORKBENCH = IMDReactBridgeEntryPoint.Workbench.getCode();

    // 圈子
    public static final int CONTACT = IMDReactBridgeEntryPoint.TeamIndex.getCode();

    // 日历
    public static final int CALENDAR = IMDReactBridgeEntryPoint.CalendarIndex.getCode();

    // 我的空间
    public static final int SPACE = IMDReactBridgeEntryPoint.MySpace.getCode();

    // 知识库
    public static final int KNOWLEDGE = IMDReactBridgeEntryPoint.KnowledgeSilos.getCode();

    // 我的
    public static final int MINE = IMDReactBridgeEntryPoint.MineIndex.getCode();

    // 任务
    public static final int TASK = IMDReactBridgeEntryPoint.Task.getCode();

    // 课程
    public static final int COURSE = IMDReactBridgeEntryPoint.Course.getCode();

    // 问卷
    public static final int QUESTIONNAIRE = IMDReactBridgeEntryPoint.Questionnaire.getCode();

    // 审核
    public static final int AUDITList = IMDReactBridgeEntryPoint.AuditList.getCode();

    // 学习记录
    public static final int STUDY = IMDReactBridgeEntryPoint.Study.getCode();

    // 考试记录
    public static final int EXAM = IMDReactBridgeEntryPoint.Exam.getCode();

    // 刷脸录入管理
    public static final int EFFORT = IMDReactBridgeEntryPoint.Effort.getCode();

    // 库存列表
    public static final int STORE = IMDReactBridgeEntryPoint.StoreList.getCode();

    /**
     * 收藏
     */
    // 全部
    public static final int COLLECTION_ALL = -10086;

    // 文件
    public static final int COLLECTION_FILE = -10087;

    // 图片
    public static final int COLLECTION_PIC = -10088;

    // 连接
    public static final int COLLECTION_URL = -10089;
    // 文字
    public static final int SEARCH_TEXT = -10090;
}
