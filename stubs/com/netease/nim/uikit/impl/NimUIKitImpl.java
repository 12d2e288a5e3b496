/*
 * Stand-in for the IM UI kit (not served): the kit's state behind NimUIKit (context, options, account, providers, bridge),
 * and the SDK's team, member and profile changes handed on to the bridge.
 */
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the kit's process-wide state in static fields. init stores the application context (or the
 * given context when it has none) and the options, then sets up ScreenUtil and StorageUtil before
 * marking itself complete. The user and team providers query the SDK services on every call
 * instead of caching, and a failed member fetch reports an empty list. After setAccount gets a
 * non-null account, the SDK's team, member and profile changes go to the bridge, and are dropped
 * while no bridge is set.
 */
public final class NimUIKitImpl {

    private static Context context;
    private static UIKitOptions options = new UIKitOptions();
    private static String account;
    private static volatile boolean initComplete;
    private static NimUIKit.NimUIKitBridge bridge;
    private static CustomPushContentProvider customPushContentProvider;
    private static OnlineStateContentProvider onlineStateContentProvider;

    /** Profiles straight from the IM SDK's UserService. */
    private static final UserInfoProvider USER_INFO_PROVIDER =
            account -> NIMClient.getService(UserService.class).getUserInfo(account);

    /** Teams straight from the IM SDK's TeamService. */
    private static final TeamProvider TEAM_PROVIDER = new TeamProvider() {
        @Override
        public Team getTeamById(String teamId) {
            return teamId == null ? null : NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        }

        @Override
        public List<Team> getAllTeams() {
            List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
            return teams == null ? new ArrayList<Team>() : teams;
        }

        @Override
        public void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback) {
            NIMClient.getService(TeamService.class).queryMemberList(teamId)
                    .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                        @Override
                        public void onResult(int code, List<TeamMember> result, Throwable exception) {
                            if (callback == null) {
                                return;
                            }
                            boolean ok = result != null && exception == null;
                            callback.onResult(ok, ok ? result : new ArrayList<TeamMember>(), code);
                        }
                    });
        }
    };

    private static final Observer<List<Team>> TEAM_UPDATES = teams -> {
        if (bridge != null) {
            bridge.getTeamUpdate(teams);
        }
    };

    private static final Observer<List<TeamMember>> MEMBER_UPDATES = members -> {
        if (bridge != null) {
            bridge.getTeamMemberUpdate(members);
        }
    };

    private static final Observer<List<NimUserInfo>> USER_UPDATES = users -> {
        if (bridge != null) {
            bridge.getNimUserInfoUpdate(users);
        }
    };

    private NimUIKitImpl() {
    }

    public static void init(Context ctx, UIKitOptions uiKitOptions) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = uiKitOptions == null ? new UIKitOptions() : uiKitOptions;
        ScreenUtil.init(context);
        StorageUtil.init(context, options.appCacheDir);
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static Context getContext() {
        return context;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static String getAccount() {
        return account;
    }

    /**
     * From a login on, the kit follows the SDK's team, member and profile changes and hands them
     * to the bridge (registering again is harmless).
     */
    public static void setAccount(String acc) {
        account = acc;
        if (acc != null) {
            NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(TEAM_UPDATES, true);
            NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(MEMBER_UPDATES, true);
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(USER_UPDATES, true);
        }
    }

    public static UserInfoProvider getUserInfoProvider() {
        return USER_INFO_PROVIDER;
    }

    public static TeamProvider getTeamProvider() {
        return TEAM_PROVIDER;
    }

    public static NimUIKit.NimUIKitBridge getBridge() {
        return bridge;
    }

    public static void setBridge(NimUIKit.NimUIKitBridge b) {
        bridge = b;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }
}
