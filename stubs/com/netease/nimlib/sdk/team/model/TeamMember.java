/*
 * Stand-in for the IM cloud SDK (not served): one account's membership of a team.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.Serializable;

public interface TeamMember extends Serializable {

    /** The team id. */
    String getTid();

    String getAccount();

    TeamMemberType getType();

    /** The member's name in this team, null when not set. */
    String getTeamNick();

    long getJoinTime();

    /** Who added the member (the owner for members added at creation). */
    String getInvitorAccid();

    /** Whether the member is barred from speaking. */
    boolean isMute();
}
