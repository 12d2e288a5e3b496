/*
 * Lists the React Native entry screens the app can open, each pairing a key, a screen name and an
 * integer code. getBundle turns a constant into a launch Bundle that stores the code under the key
 * and adds a navigationBarHidden flag. Every constant uses "entrypoint" as its key, so every
 * bundle carries its code under that same key.
 */
package com.calrelor.im.droid.domian.rnsupport;

import android.os.Bundle;

public enum IMDReactBridgeEntryPoint {

    /**
     * desc is usually the constant's name but not always: Task_Create uses "TaskCreate",
     * RecycleSpace uses "recycleSpace" and Empty uses "empty". Read it through getDesc rather than
     * deriving it from name().
     */
    ReactUserAppInit("entrypoint", "ReactUserAppInit", 1),
    LoginIndex("entrypoint", "LoginIndex", 11),
    TeamIndex("entrypoint", "TeamIndex", 21),
    GroupCreate("entrypoint", "GroupCreate", 31),
    GroupPlacard("entrypoint", "GroupPlacard", 38),
    CalendarIndex("entrypoint", "CalendarIndex",201),
    CalendarDayView("entrypoint", "CalendarDayView", 202),
    CalendarMonthView("entrypoint", "CalendarMonthView", 203),
    CalendarSet("entrypoint", "CalendarSet", 204),
    CalendarSetting("entrypoint", "CalendarSetting", 206),
    CloudIndex("entrypoint", "CloudIndex",61),
    MineIndex("entrypoint", "MineIndex", 81),
    Workbench("entrypoint", "Workbench", 300),
    NewWorkbench("entrypoint", "NewWorkbench", 1100),
    Task("entrypoint", "Task", 500),
    Task_Create("entrypoint", "TaskCreate", 502),
    Task_Detail("entrypoint", "TaskDetail", 505),
    Exam("entrypoint", "Exam", 600),
    ExamDetail("entrypoint", "ExamDetail", 601),
    Course("entrypoint", "Course", 800),
    CourseDetail("entrypoint", "CourseDetail", 801),
    Study("entrypoint", "Study", 700),
    Effort("entrypoint", "Effort", 701),
    TrainExamPaper("entrypoint", "TrainExamPaper", 606),   // 开始考试
    KnowledgeSilos("entrypoint", "KnowledgeSilos", 400),
    KnowledgeSilosCollect("entrypoint", "KnowledgeSilosCollect", 430),
    KnowledgeMembers("entrypoint", "KnowledgeMembers", 406),
    KnowledgeSilosCatalog("entrypoint", "KnowledgeSilosCatalog", 450),
    KnowledgeMediaImportFromCloud("entrypoint", "KnowledgeMediaImportFromCloud", 451),
    ScanBarcode("entrypoint", "ScanBarcode", 12),
    GroupSetting("entrypoint", "GroupSetting", 30),
    ChooseContact("entrypoint", "ChooseContact", 31),
    PersonnelChat("entrypoint", "PersonnelChat", 36),  // 查看个人信息

    MemberCard("entrypoint", "MemberCard", 37),

    ChatCell("entrypoint", "ChatCell", 101), // 查看消息详情(待扩展)

    MySpace("entrypoint", "MySpace", 111), // 我的星云
    ShareSpace("entrypoint", "ShareSpace",112), // 共享星云
    GroupSpace("entrypoint", "GroupSpace",113), // 群星云
    CalendarDetail("entrypoint", "CalendarDetail", 208), //查看大家的日历以及同学日历

    RecycleSpace("entrypoint", "recycleSpace",120),
    CollectSpace("entrypoint", "CollectSpace",114), // 星云收藏
    ShareLinksSetting("entrypoint", "ShareLinksSetting",223), // 设置日历分享
    CollaboratorList("entrypoint", "CollaboratorList",117), // 管理协作人
    CloudSpaceFolder("entrypoint", "CloudSpaceFolder",116), // 共享设置验证码

    Questionnaire("entrypoint", "Questionnaire",900), // 问卷调查
    InvestigationWrite("entrypoint", "InvestigationWrite",903), // 填写问卷调查
    AuditList("entrypoint", "AuditList",1000),
    Empty("entrypoint","empty",11111),
    StoreList("entrypoint", "StoreList", 1200)
    ;
    private String entryPoint; //: 入口类型
    private String desc;
    private int code;

    IMDReactBridgeEntryPoint(String entryPoint, String desc, int code) {
        this.entryPoint = entryPoint;
        this.desc = desc;
        this.code = code;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public int getCode()
    {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * An enum constant is a single shared instance, so a new desc is seen by every later getDesc
     * on that constant anywhere in the process.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Bundle getBundle()
    {
        // Defaults the navigationBarHidden flag to true.
        return  getBundle(true);
    }

    public Bundle getBundle(boolean isNativeNavigationBar)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(getEntryPoint(), getCode());
        // The argument is stored under "navigationBarHidden" unchanged. For example,
        // CalendarIndex.getBundle(false) yields entrypoint 201 and navigationBarHidden false.
        bundle.putBoolean("navigationBarHidden", isNativeNavigationBar);
        return  bundle;
    }
}
