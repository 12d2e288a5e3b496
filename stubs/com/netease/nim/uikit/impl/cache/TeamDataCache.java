/*
 * Stand-in for the IM UI kit (not served): team lookups by id for the kit's screens.
 */
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * The in-memory IM SDK answers at once, so this reads it on every call instead of caching.
 */
public class TeamDataCache {

    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** The team, or null when unknown or the logged-in account is not in it. */
    public Team getTeamById(String teamId) {
        return NimUIKitImpl.getTeamProvider().getTeamById(teamId);
    }
}
