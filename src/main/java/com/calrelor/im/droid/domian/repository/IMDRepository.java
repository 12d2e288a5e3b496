/*
 * Declares the app-wide store for data shared across screens: share info, pin and collect lists,
 * team, update info, language, API environment, online clients, notification and calendar-sync
 * settings, and user role. It extends Repository, so implementations also receive onCreate and
 * onDestroy lifecycle calls.
 */
package com.calrelor.im.droid.domian.repository;

import com.calrelor.im.droid.data.pojo.CollectList;
import com.calrelor.im.droid.data.pojo.PinList;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.data.pojo.Update;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.List;

/**
 * 该接口负责管理所有屏幕级共享数据
 */
public interface IMDRepository extends Repository {

    // 语言类型
    enum LanguageType {
        CHINESE("ch"), // 中文
        ENGLISH("en"), // 英文
        THAILAND("tw"), // 泰国
        SPAIN("es"), // 西班牙语
        JAPAN("ja"); // 日本

        private String language;

        LanguageType(String language) {
            this.language = language;
        }

        public String getLanguage() {
            // Returns "" instead of null, although every constant here is built with a non-null
            // code.
            return language == null ? "" : language;
        }
    }

    // APP 分享类型
    String FIELD_SHARE = "field_share";
    // 团队
    String FIELD_TEAM = "field_team";
    // 上下文
    String FIELD_CONTEXT = "field_context";
    // 最新版本
    String FIELD_UPDATE = "field_update";
    // 通知方式
    String FIELD_NOTIFICATION_TYPE = "field_notificationType";
    // 日历同步
    String FIELD_CALENDAR_SYNC = "field_calendarSync";
    // 最后同步拉取日历更新时间
    String FIELD_LAST_SYNC_EVENT_LIST = "field_last_sync_event";

    boolean setField(String key, Object o);

    void setShare(String share);
    String getShare();

    void setPinList(PinList pinList);
    PinList getPinList();

    void setCollectList(CollectList collectList);
    CollectList getCollectList();

    void setTeam(String str);
    /**
     * The team is set from a String but read back either as a Team object or as a JSON string.
     */
    Team getTeam();
    String getTeamJsonStr();

    /**
     * The update is stored together with a separate last-update time string.
     */
    void setUpdate(Update update, String lastUpdateTime);

    Update getUpdate();

    long getLastSyncEventList();

    void setTeamMettingTopic(String topic);

    String getTeamMettingTopic();

    void setLanguageType(LanguageType type);

    LanguageType getLanguageType();

    String getLanguageAPIParam();

    void setAPIEnvironment(String str);

    String getAPIEnvironment();

    void setOnlineClients(List<OnlineClient> onlineClients);

    List<OnlineClient> getOnlineClients();

    int getNotificationType();

    int getCalendarSync();

    UserRole getUserRole();
}
