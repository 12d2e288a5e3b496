/*
 * Stand-in for the IM cloud SDK (not served): TeamService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The team and member queries answer from the in-process cloud's current state, and the futures
 * are complete on return, where the real SDK goes to its local cache or the server. A team the
 * logged-in account is not a member of gives null or CODE_NOT_FOUND here.
 */
final class TeamServiceImpl implements TeamService {

    private final Cloud cloud;

    TeamServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    /** The team when the logged-in account is in it, else null. */
    private CloudTeam myTeam(String teamId) {
        CloudAccount me = cloud.me();
        CloudTeam team = teamId == null ? null : cloud.teams.get(teamId);
        return me == null || team == null || !team.members.containsKey(me.id) ? null : team;
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        synchronized (cloud) {
            CloudTeam team = myTeam(teamId);
            return team == null ? null : team.viewFor(cloud.currentAccount());
        }
    }

    @Override
    public List<Team> queryTeamListBlock() {
        synchronized (cloud) {
            List<Team> teams = new ArrayList<>();
            String me = cloud.currentAccount();
            for (CloudTeam team : cloud.teams.values()) {
                if (me != null && team.members.containsKey(me)) {
                    teams.add(team.viewFor(me));
                }
            }
            return teams;
        }
    }

    @Override
    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        synchronized (cloud) {
            CloudTeam team = myTeam(teamId);
            return team == null ? null : team.members.get(Cloud.key(account));
        }
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        synchronized (cloud) {
            if (cloud.me() == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            CloudTeam team = myTeam(teamId);
            if (team == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_FOUND);
            }
            return CloudFuture.ok(new ArrayList<TeamMember>(team.members.values()));
        }
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        synchronized (cloud) {
            if (cloud.me() == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            CloudTeam team = myTeam(teamId);
            if (team == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_FOUND);
            }
            team.members.get(cloud.currentAccount()).notifyType =
                    notifyType == null ? TeamMessageNotifyTypeEnum.All : notifyType;
            return CloudFuture.ok(null);
        }
    }
}
