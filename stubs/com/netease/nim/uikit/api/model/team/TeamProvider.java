/*
 * Stand-in for the IM UI kit (not served): where the kit reads the logged-in account's teams and their members.
 */
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamProvider {

    /** The team, or null when it is unknown or the logged-in account is not in it. */
    Team getTeamById(String teamId);

    /** The logged-in account's teams. */
    List<Team> getAllTeams();

    /** All members of the team, owner first. */
    void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback);
}
