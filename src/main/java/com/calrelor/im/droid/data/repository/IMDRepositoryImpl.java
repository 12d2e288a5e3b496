/*
 * Keeps per-user app state behind the repository interface. Language, API environment,
 * notification and calendar settings are read from and written to preferences directly, while the
 * team, update info, collect list and pin list are held in fields. The team is stored both as its
 * JSON string in preferences and as a parsed cached object; getTeam lazily rebuilds the object
 * from preferences, and setTeam and onCreate push the team's token to the API model. The user role
 * is derived from the cached team on each call.
 */
package com.calrelor.im.droid.data.repository;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.pojo.CollectList;
import com.calrelor.im.droid.data.pojo.PinList;
import com.calrelor.im.droid.data.pojo.Role.Member;
import com.calrelor.im.droid.data.pojo.Role.OutMember;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.repository.IMDRepository;
import com.calrelor.im.droid.presentation.extensions.enums.NotificationType;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.ArrayList;
import java.util.List;

public class IMDRepositoryImpl implements IMDRepository {

    /**
     * Cached parsed forms: team and update are lazily loaded from preferences, while collectList
     * and pinList live only in memory and stay null until set.
     */
    private Team team;
    private Update update;
    private CollectList collectList;
    private PinList pinList;
    public static final String USER_APP_LANGUAGE = "USER_APP_LANGUAGE";
    private static final String LOCAL_ENV = "LOCAL_ENV";
    /**
     * Cached after the first read, so a language preference changed without going through
     * setLanguageType is not picked up by getLanguageType.
     */
    private LanguageType languageType;

    @Override
    public String getLanguageAPIParam() {
        String lang = AndroidKit.getStringPreference(USER_APP_LANGUAGE, "en");
        switch (lang) {
            case "en":
                return "en";
            case "tw":
                return "zh_tw";
            default:
                return "zh_cn";
        }
    }

    @Override
    public LanguageType getLanguageType() {
        if (this.languageType != null) return this.languageType;
        switch (AndroidKit.getStringPreference(USER_APP_LANGUAGE, "")) {
            case "en":
                languageType = LanguageType.ENGLISH;
                break;
            case "tw":
                languageType = LanguageType.THAILAND;
                break;
            default:
                languageType = LanguageType.CHINESE;
                break;
        }
        return languageType;
    }

    @Override
    public void setLanguageType(LanguageType languageType) {
        // Updates the cache, then stores languageType.getLanguage() under the key both language
        // getters read, then applies that code to the app context.
        this.languageType = languageType;
        AndroidKit.setPreference(USER_APP_LANGUAGE, languageType.getLanguage());
        LanguageUtil.changeAppLanguage(AndroidKit.getContext(), languageType.getLanguage());
    }

    @Override
    public String getAPIEnvironment() {
        return AndroidKit.getStringPreference(LOCAL_ENV, "release/1.27@production");
    }

    @Override
    public void setAPIEnvironment(String apiEnvironment) {
        // Empty or null input is ignored, so a stored environment can't be cleared through this
        // setter.
        if (TextUtils.isEmpty(apiEnvironment)) return;
        AndroidKit.setPreference(LOCAL_ENV, apiEnvironment);
    }

    @Override
    public int getNotificationType() {
        // Defaults to the ALL notification type's code when nothing is stored under this key.
        return AndroidKit.getIntPreference("field_notificationType", NotificationType.ALL.getType());
    }

    @Override
    public int getCalendarSync() {
        return AndroidKit.getIntPreference("field_calendarSync", 0);
    }

    @Override
    public long getLastSyncEventList() {
        return AndroidKit.getLongPreference("field_last_sync_event", 0L);
    }

    @Override
    public boolean setField(String key, Object object) {
        // Dispatches on the runtime type to the matching preference setter; null or any other
        // type, for example a Double, stores nothing and returns false.
        if (object instanceof Integer) {
            AndroidKit.setPreference(key, (Integer) object);
        } else if (object instanceof Long) {
            AndroidKit.setPreference(key, (Long) object);
        } else if (object instanceof Boolean) {
            AndroidKit.setPreference(key, (Boolean) object);
        } else if (object instanceof Float) {
            AndroidKit.setPreference(key, (Float) object);
        } else if (object instanceof String) {
            AndroidKit.setPreference(key, (String) object);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 持久化团队信息
     */
    @Override
    public void setTeam(String teamStr) {
        // Empty or null input stores the empty string and caches a fresh empty Team, so getTeam
        // does not fall back to an older stored value.
        AndroidKit.setPreference("field_team", TextUtils.isEmpty(teamStr) ? "" : teamStr);
        this.team = new Team();
        if (!TextUtils.isEmpty(teamStr))
            this.team = JSONObject.parseObject(teamStr, Team.class);
        // Runs after the team is replaced so the API model receives the new team's token.
        updateApiToken();
    }

    /**
     * 获取团队信息
     */
    @Override
    public Team getTeam() {
        // Lazy load; the local string below shadows the field, which is why the assignment uses
        // this.team.
        if (team != null) return team;
        team = new Team();
        String team = AndroidKit.getStringPreference("field_team", "");
        if (!TextUtils.isEmpty(team)) {
            this.team = JSONObject.parseObject(team, Team.class);
        }
        return this.team;
    }

    /**
     * 获取团队信息字符串
     */
    @Override
    public String getTeamJsonStr() {
        return AndroidKit.getStringPreference("field_team", "");
    }

    /**
     * 获取用户角色
     */
    @Override
    public UserRole getUserRole() {
        // Recomputed on every call, so storing a team whose external flag differs switches the
        // role returned.
        return getTeam().isExternal() ? OutMember.getInstance() : Member.getInstance();
    }

    /**
     * Api的token更新
     */
    private void updateApiToken() {
        Team team = getTeam();
        if (team != null)
            ApiModel.getInstance().setToken(team.getToken());
    }

    @Override
    public void onCreate() {
        // Pushes the stored team's token to the API model at start-up, which also loads the team
        // from preferences through getTeam.
        updateApiToken();
    }

    @Override
    public void onDestroy() {

    }

    private List<OnlineClient> onlineClients = new ArrayList<>();

    @Override
    public List<OnlineClient> getOnlineClients() {
        return onlineClients;
    }

    @Override
    public void setOnlineClients(List<OnlineClient> onlineClients) {
        // Copies the input before clearing, so passing back the same list returned by
        // getOnlineClients does not leave it empty; a null input keeps the current clients.
        if (onlineClients != null) {
            List<OnlineClient> clients = new ArrayList<>(onlineClients);
            this.onlineClients.clear();
            this.onlineClients.addAll(clients);
        }
    }

    /**
     * volatile so a topic set on one thread is seen by readers on another.
     */
    private volatile String teamMeetingTopic;

    @Override
    public void setTeamMettingTopic(String topic) {
        this.teamMeetingTopic = topic;
    }

    @Override
    public String getTeamMettingTopic() {
        // Falls back to the localized default label when no topic is set or the topic is empty.
        return TextUtils.isEmpty(teamMeetingTopic) ? AndroidKit.getString(R.string.av_chat) : teamMeetingTopic;
    }

    @Override
    public void setUpdate(Update update, String updateStr) {
        // The object is cached even when updateStr is empty, but only a non-empty string is
        // persisted, so after a restart getUpdate reparses whatever string was last stored.
        this.update = update;
        // 记录
        if (!TextUtils.isEmpty(updateStr))
            AndroidKit.setPreference("field_update", updateStr);
    }

    @Override
    public Update getUpdate() {
        if (update == null) {
            // Parsed from the stored string on first use; null is passed to the parser when
            // nothing has been stored.
            update = Update.parserUpdate(AndroidKit.getStringPreference("field_update", null));
        }

        return update;
    }


    @Override
    public void setShare(String content) {
        AndroidKit.setPreference("field_share", content);
    }

    @Override
    public String getShare() {
        return AndroidKit.getStringPreference("field_share", "");
    }

    @Override
    public void setCollectList(CollectList collectList) {
        // Held only in memory, so unlike the team and update data it is not restored after a
        // restart.
        this.collectList = collectList;
    }

    @Override
    public CollectList getCollectList() {
        return collectList;
    }

    @Override
    public void setPinList(PinList pinList) {
        // Held only in memory like the collect list; getPinList returns null until this is called.
        this.pinList = pinList;
    }

    @Override
    public PinList getPinList() {
        return pinList;
    }

}
