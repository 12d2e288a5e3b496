/*
 * Stand-in for the audio/video call kit (needs devices and a media server): where the kit asks
 * the app for team names.
 */
package com.netease.nim.avchatkit.model;

public interface ITeamDataProvider {

    /** The team's display name as seen by account (the team name, or its members without account). */
    String getDisplayNameWithoutMe(String teamId, String account);

    /** The name of account inside the team (its team nickname if it has one). */
    String getTeamMemberDisplayName(String teamId, String account);
}
