/*
 * Describes each main-screen tab and the second-level lists under training, questionnaire and
 * audit: the fragment class to show, its title string, its layout and the reminder id used to look
 * it up. Lookups scan values() in declaration order, so when ids repeat, the constants declared
 * earlier win. tabIndex and fragmentId are always equal, since the constructor sets both from the
 * same argument.
 */
package com.calrelor.im.droid.presentation.main.model;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.fragment.AuditFragment;
import com.calrelor.im.droid.presentation.main.fragment.CalendarFragment;
import com.calrelor.im.droid.presentation.main.fragment.ContactFragment;
import com.calrelor.im.droid.presentation.main.fragment.CourseFragment;
import com.calrelor.im.droid.presentation.main.fragment.EffortFragment;
import com.calrelor.im.droid.presentation.main.fragment.EmptyFragment;
import com.calrelor.im.droid.presentation.main.fragment.ExamFragment;
import com.calrelor.im.droid.presentation.main.fragment.KnowledgeSilosFragment;
import com.calrelor.im.droid.presentation.main.fragment.MainTabFragment;
import com.calrelor.im.droid.presentation.main.fragment.MineFragment;
import com.calrelor.im.droid.presentation.main.fragment.QuestionnaireFragment;
import com.calrelor.im.droid.presentation.main.fragment.SessionListFragment;
import com.calrelor.im.droid.presentation.main.fragment.SpaceFragment;
import com.calrelor.im.droid.presentation.main.fragment.StoreListFragment;
import com.calrelor.im.droid.presentation.main.fragment.StudyFragment;
import com.calrelor.im.droid.presentation.main.fragment.TaskFragment;
import com.calrelor.im.droid.presentation.main.fragment.WorkbenchFragment;
import com.calrelor.im.droid.presentation.main.reminder.ReminderId;

/**
 * 首页tab页定义
 */

public enum MainTab {

    /**
     * Columns are index, reminder id, fragment class, title string and layout. The index is a
     * position within its own group, so the second-level lists restart at 0.
     */
    WORKBENCH(     0,  ReminderId.WORKBENCH,  WorkbenchFragment.class,         R.string.tab0,                         R.layout.container),
    /**
     * This is the only tab with a literal reminder id, and the only one whose layout is
     * session_list instead of the shared container.
     */
    RECENT_CONTACTS(1,                      1, SessionListFragment.class,      R.string.tab1,                         R.layout.session_list),
    CONTACT(        2,  ReminderId.CONTACT,    ContactFragment.class,          R.string.tab2,                         R.layout.container),
    CALENDAR(       3,  ReminderId.CALENDAR,   CalendarFragment.class,         R.string.tab3,                         R.layout.container),
    SPACE(          4,  ReminderId.SPACE,      SpaceFragment.class,            R.string.tab4,                         R.layout.container),
    /**
     * KNOWLEDGE uses its own ReminderId.KNOWLEDGE, so fromReminderId resolves that id to this tab.
     */
    KNOWLEDGE(      5,  ReminderId.KNOWLEDGE,  KnowledgeSilosFragment.class,   R.string.tab5,                         R.layout.container),
    MINE(           6,  ReminderId.MINE,       MineFragment.class,             R.string.tab6,                         R.layout.container),
    /**
     * EMPTY is the first of several constants with reminder id -1, so the later ones with -1
     * (AUDIT, StorePre, StoreCompliance, CustomerManager, AppCenter) cannot be found by reminder
     * id.
     */
    EMPTY(          7,  -1,                    EmptyFragment.class,            R.string.tab_bar_title_train,          R.layout.container),

    TASK(           8,  ReminderId.TASK,        TaskFragment.class,            R.string.tab_bar_title_task,           R.layout.container),
    //使用EmptyFragmemt作为占位fragment
    Investigation(  9,  ReminderId.QUESTIONNAIRE, EmptyFragment.class,         R.string.tab_bar_title_investigation,  R.layout.container),
    AUDIT(          10, -1,                     EmptyFragment.class,           R.string.tab_bar_title_audit,          R.layout.container),
    /**
     * Store is the only constant from index 11 upward with a fragment of its own; indexes 12 to 15
     * reuse EmptyFragment.
     */
    Store(          11,  ReminderId.STORE,      StoreListFragment.class,       R.string.tab_bar_title_store,          R.layout.container),
    StorePre(       12,  -1,                     EmptyFragment.class,          R.string.tab_bar_title_storepre,       R.layout.container),
    StoreCompliance(13,  -1,                     EmptyFragment.class,          R.string.tab_bar_title_compliance,     R.layout.container),
    CustomerManager(14,  -1,                     EmptyFragment.class,          R.string.tab_bar_title_customer_manager,R.layout.container),
    AppCenter(15,   -1,                         EmptyFragment.class,           R.string.tab_bar_title_app_center,     R.layout.container),


    /*****************训练模块下二级列表*****************/
    COURSE(      0,   ReminderId.COURSE,   CourseFragment.class,          R.string.tab_bar_title_course,         R.layout.container),/*课程*/
    STUDY(       1,   ReminderId.STUDY,    StudyFragment.class,           R.string.tab_bar_title_study,          R.layout.container),/*学习*/
    EXAM(        2,   ReminderId.EXAM,      ExamFragment.class,            R.string.tab_bar_title_exam,           R.layout.container),/*考试*/
    EFFORT(      3,   ReminderId.EFFORT,    EffortFragment.class,          R.string.tab_bar_title_effort,         R.layout.container),/*努力值*/

    /******问卷********/
    QUESTIONNAIRE(0,  ReminderId.QUESTIONNAIRE,  QuestionnaireFragment.class,  R.string.tab_bar_title_questionnaire, R.layout.container),/*问卷*/


    /*****************审核模块下二级列表*****************/
    AUDITList(        0,  ReminderId.AUDITList,     AuditFragment.class,    R.string.tab_bar_title_audit,          R.layout.container),

    /**
     * The lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;

    /**
     * Always the same value as tabIndex.
     */
    public final int fragmentId;// 号码代表fragmentId

    // infos
    public final int tabIndex;

    public final int resId;

    /**
     * This is a lookup key that may be -1 and need not be unique across constants.
     */
    public final int reminderId;

    /**
     * Must be a MainTabFragment subclass; placeholder tabs point at EmptyFragment.
     */
    public final Class<? extends MainTabFragment> clazz; // 指定点击menu的fragment展示

    public final int layoutId;

    MainTab(int index, int reminderId, Class<? extends MainTabFragment> clazz, int resId, int layoutId) {
        this.tabIndex = index;
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        this.fragmentId = index;
        this.layoutId = layoutId;
    }

    /**
     * Scans in declaration order and returns the first match, so a shared id (Investigation/QUESTIONNAIRE,
     * -1) yields the earlier constant; an unknown id gives null.
     */
    public static final MainTab fromReminderId(int reminderId) {
        for (MainTab m : MainTab.values()) {
            if (m.reminderId == reminderId) {
                return m;
            }
        }

        return null;
    }

    /**
     * Second-level indexes 0 to 3 duplicate first-level ones, so this never returns COURSE, STUDY,
     * EXAM, EFFORT, QUESTIONNAIRE or AUDITList. For example, 1 yields RECENT_CONTACTS, not STUDY,
     * and an index outside 0 to 15 gives null.
     */
    public static final MainTab fromTabIndex(int tabIndex) {
        for (MainTab m : MainTab.values()) {
            if (m.tabIndex == tabIndex) {
                return m;
            }
        }
        return null;
    }
}
