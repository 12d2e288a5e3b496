/*
 * Stand-in for the IM UI kit (not served): the chat screen of a team.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.os.Bundle;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Titled with the team's name and member count. "Info" opens the app's team settings
 * (NimUIKitBridge.getGroupChatSetting). getActivity gives the open team chat, if any.
 */
public class TeamMessageActivity extends BaseMessageActivity {

    private static TeamMessageActivity current;

    public static void start(Context context, String teamId, SessionCustomization customization, IMMessage anchor) {
        context.startActivity(makeIntent(context, TeamMessageActivity.class, teamId, customization, anchor));
    }

    /** The team chat created last and not yet destroyed, or null. */
    public static TeamMessageActivity getActivity() {
        return current;
    }

    /** The team as the IM SDK has it now (null when unknown or left). */
    public Team getTeam() {
        return TeamDataCache.getInstance().getTeamById(sessionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected String getSessionTitle() {
        return TeamHelper.getTeamName(sessionId);
    }

    @Override
    protected String getSessionSubtitle() {
        Team team = getTeam();
        return team == null ? null : team.getMemberCount() + " members";
    }

    @Override
    protected void onSessionInfoClicked() {
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        Team team = getTeam();
        if (bridge != null && team != null) {
            bridge.getGroupChatSetting(this, team);
        }
    }
}
