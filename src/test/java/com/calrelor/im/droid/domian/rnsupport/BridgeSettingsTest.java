package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.interactor.CheckForUpdatesTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.App;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings and info calls of the "mine" and chat settings pages. */
@RunWith(RobolectricTestRunner.class)
public class BridgeSettingsTest extends BridgeTestSupport {

    @Before
    public void onSettingsPage() {
        // signIn stores TEAM, and the permission test at the end reads memberType 2 and
        // permissionIds {p1: 1} straight from that record.
        signIn();
        // Opens the page with entry point 81; toasts asserted later need an activity the bridge
        // can reach.
        openPage(81);
    }

    @Test
    public void localSettingsAreAppliedToImAndReadBack() {
        call(bridge::userLocalSettingsUpdate, map("notificationType", 2, "notificationSound", false,
                "notificationShake", true, "mobileNotification", true));

        // A null map sends an empty body, and data() then reads the "data" map of the resolved
        // value.
        ReadableMap settings = call(bridge::userLocalSettings, null).data();
        assertEquals(2, settings.getInt("notificationType"));
        assertFalse(settings.getBoolean("notificationSound"));
        assertTrue(settings.getBoolean("notificationShake"));
        assertTrue(settings.getBoolean("mobileNotification"));
        // The IM status bar config is expected to follow notificationSound false with ring off.
        assertFalse(NimCloud.statusBarNotificationConfig().ring);
        assertFalse(NimCloud.isPushEnabled("me"));
        // An empty map still gets wrapped as {data: {}}, yet the update is rejected just as a
        // missing body would be.
        assertEquals("body is nil", call(bridge::userLocalSettingsUpdate, map()).message);
    }

    @Test
    public void doNotDisturbTimeIsKeptOnTheProfileAndToldToPages() {
        call(bridge::setDonotDisturbTime, map("time", 30));
        NimUserInfo me = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo("me");
        // Setting a time is expected to mark the user's extension map with disturb = 1.
        assertEquals(1, me.getExtensionMap().get("disturb"));
        double left = call(bridge::getDonotDisturbTime, null).data().getDouble("time");
        // The remaining time counts down between the set and the get, so 29 is accepted as well as
        // 30.
        assertTrue(left == 29 || left == 30);
        // The event sent to pages carries exactly the value the getter returned (delta 0).
        assertEquals(left, lastEvent("updateDonotDisturbTime").getDouble("time"), 0);

        // Zero clears the window, and the getter then reports 0.
        call(bridge::setDonotDisturbTime, map("time", 0));
        assertEquals(0, call(bridge::getDonotDisturbTime, null).data().getDouble("time"), 0);
    }

    @Test
    public void notifyStatesMuteTheChatsInIm() {
        // bob has to exist in the IM cloud before a team with him as member can be created.
        NimCloud.registerAccount("bob", "t", "Bob");
        String teamId = NimCloud.createTeam("Ops", "me", "bob");

        // success sits at the top level of the answer, not under "data".
        assertTrue(call(bridge::updateUserNotifyState, map("userId", "bob", "notifyState", false)).map().getBoolean("success"));
        assertFalse(NIMClient.getService(FriendService.class).isNeedMessageNotify("bob"));
        assertEquals(App.getInstance().getString(R.string.toast_close_msg_notify), ShadowToast.getTextOfLatestToast());

        call(bridge::updateTeamNotifyState, map("teamId", teamId, "notifyState", false));
        assertEquals(TeamMessageNotifyTypeEnum.Mute, NimUIKit.getTeamProvider().getTeamById(teamId).getMessageNotifyType());

        // "gone" is no team that NimCloud created, so the call is refused.
        Answer refused = call(bridge::updateTeamNotifyState, map("teamId", "gone", "notifyState", true));
        assertEquals("onFailed", refused.message);
        // The failure toast carries the code 404.
        assertEquals("on failed:404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoCallsDescribeTheAppTheServerAndTheUser() {
        // With a null body and before any update check, the call is rejected with this message.
        assertEquals("body is nil", call(bridge::apiBasicInfo, null).message);
        server.setLatestVersion("9.0.0");
        // The update check is what fills in the version and the server URLs that the info calls
        // report.
        run(new CheckForUpdatesTask(), UseCaseRequestFactory.buildUpdateRequest());

        Answer api = call(bridge::apiBasicInfo, null);
        assertEquals("9.0.0", api.data().getString("versionName"));
        // serverUrls is read from the top-level map, not from "data".
        assertEquals(server.url(), api.map().getMap("serverUrls").getString("userApi"));
        assertEquals(server.url(), lastEvent("EventApiBasicInfoChanged").getMap("serverUrls").getString("userApi"));
        ReadableMap versions = call(bridge::versions, null).data();
        // The installed build 1.0.0(1) is older than the served 9.0.0, so isLatest is 0.
        assertEquals(0, versions.getInt("isLatest"));
        assertEquals("1.0.0(1)", versions.getString("versionBuild"));
        assertEquals("release/1.0@production", call(bridge::ciBuildInfo, null).data().getString("branch"));
        assertEquals(Build.BRAND, call(bridge::getDeviceInfo, null).data().getString("device"));

        ReadableMap permission = call(bridge::getUserPermission, null).data();
        assertEquals(1, permission.getMap("permissionIds").getInt("p1"));
        assertEquals(2, permission.getInt("memberType"));
    }
}
