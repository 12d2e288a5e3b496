/*
 * Stand-in for the IM cloud SDK (not served): the logged-in account's teams in the in-memory cloud.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * Teams are made with NimCloud.createTeam. The Block queries answer at once and give null (or an
 * empty list) when no one is logged in or the logged-in account is not a member.
 */
public interface TeamService {

    Team queryTeamBlock(String teamId);

    /** The logged-in account's teams, in creation order. */
    List<Team> queryTeamListBlock();

    TeamMember queryTeamMemberBlock(String teamId, String account);

    /** All members, owner first; fails with NimCloud.CODE_NOT_FOUND for a team one is not in. */
    InvocationFuture<List<TeamMember>> queryMemberList(String teamId);

    /** Sets the logged-in account's notify setting for the team. */
    InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);
}
