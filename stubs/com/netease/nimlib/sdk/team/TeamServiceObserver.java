/*
 * Stand-in for the IM cloud SDK (not served): change events of the logged-in account's teams in the in-memory cloud.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamServiceObserver {

    /** Told the teams (as the logged-in account sees them) whose details or member count changed. */
    void observeTeamUpdate(Observer<List<Team>> observer, boolean register);

    /** Told the members added to or changed in one of the logged-in account's teams. */
    void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register);
}
