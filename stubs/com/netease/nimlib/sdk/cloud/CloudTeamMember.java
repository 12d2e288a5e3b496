/*
 * Stand-in for the IM cloud SDK (not served): one account's membership of a team in the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

final class CloudTeamMember implements TeamMember {

    private final String tid;
    private final String account;
    private final long joinTime;
    private final String invitor;
    TeamMemberType type;
    String teamNick;
    boolean mute;
    /** This member's own notify setting for the team. */
    TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;

    CloudTeamMember(String tid, String account, TeamMemberType type, long joinTime, String invitor) {
        this.tid = tid;
        this.account = account;
        this.type = type;
        this.joinTime = joinTime;
        this.invitor = invitor;
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public String getInvitorAccid() {
        return invitor;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public String toString() {
        return "TeamMember{" + tid + ", " + account + ", " + type + "}";
    }
}
