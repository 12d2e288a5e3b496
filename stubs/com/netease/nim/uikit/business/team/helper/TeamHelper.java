/*
 * Stand-in for the IM UI kit (not served): team names and members' names within a team.
 */
package com.netease.nim.uikit.business.team.helper;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

public class TeamHelper {

    /** The team's name, or its id when the team is unknown or unnamed. */
    public static String getTeamName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        return team == null || TextUtils.isEmpty(team.getName()) ? teamId : team.getName();
    }

    /**
     * The member's name in the team (team nickname, else profile name, else account), also for
     * the logged-in account.
     */
    public static String getDisplayNameWithoutMe(String teamId, String account) {
        if (teamId != null && account != null) {
            TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
            if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
                return member.getTeamNick();
            }
        }
        return UserInfoHelper.getUserDisplayName(account);
    }

    /** Like getDisplayNameWithoutMe, but the logged-in account is shown as "Me". */
    public static String getTeamMemberDisplayName(String teamId, String account) {
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return "Me";
        }
        return getDisplayNameWithoutMe(teamId, account);
    }
}
