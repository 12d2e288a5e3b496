/*
 * Stand-in for the IM cloud SDK (not served): TeamServiceObserver over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

final class TeamServiceObserverImpl implements TeamServiceObserver {

    private final Cloud cloud;

    TeamServiceObserverImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        cloud.teamUpdates.register(observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        cloud.memberUpdates.register(observer, register);
    }
}
