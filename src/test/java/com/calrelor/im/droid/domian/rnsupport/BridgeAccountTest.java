/*
 * Exercises the account calls of IMDReactBridgeModule through the inherited call helper, which
 * invokes a bridge method and captures its answer. The calls cover sign-in from the login page,
 * reading and saving one's own profile, listing and kicking other signed-in devices, switching
 * team, logging out, clearing caches and choosing the app language. The tests set up the IM side
 * directly in NimCloud (accounts, profiles, online clients). Source.imdRepository holds the team,
 * and the server records requests so the lang header can be checked. Most tests start with signIn
 * and open an RnActivity by entry point, so calls that finish the current page have a page to
 * finish.
 */
package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.TeamInfoTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.login.LoginActivity;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.main.activity.WelcomeActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NIMInitManager;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The account calls of the login, team and "mine" pages. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAccountTest extends BridgeTestSupport {

    @Test
    public void loginPageSignsInThenProfileCallsReadAndSaveIt() {
        // The IM account must exist before loginSuccess, which signs into it with the team's
        // imAccid.
        NimCloud.registerAccount("me", "tok", "Me");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // loginSuccess takes the team JSON, stores it, signs into IM and starts MainActivity from
        // the login page; allUserData then returns the stored team as JSON text.
        assertTrue(call(bridge::loginSuccess, JSON.parseObject(TEAM)).map().getBoolean("success"));
        assertEquals("me", NimCloud.currentAccount());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Acme", JSON.parseObject(call(bridge::allUserData, null).map().getString("data")).getString("teamName"));

        // The avatar is changed directly on the IM side, which shows that myInfo reads the live IM
        // profile.
        NimCloud.updateUser("me", Collections.singletonMap(UserInfoFieldEnum.AVATAR, "a.png"));
        Answer info = call(bridge::myInfo, null);
        assertEquals("Me", info.data().getString("nickName"));
        assertEquals("a.png", info.data().getString("avatarUrl"));
        // A profile without custom data reports custom as the text {}.
        assertEquals("{}", info.data().getString("custom"));

        // saveMyInfo writes all three fields, and the change also reaches the pages as
        // EventMyInfoChanged.
        call(bridge::saveMyInfo, map("nickName", "Meg", "custom", "{\"title\":\"Boss\"}", "avatarUrl", "b.png"));
        info = call(bridge::myInfo, null);
        assertEquals("{\"title\":\"Boss\"}", info.data().getString("custom"));
        assertEquals("Meg", info.data().getString("nickName"));
        assertEquals("b.png", info.data().getString("avatarUrl"));
        assertEquals("{\"title\":\"Boss\"}", lastEvent("EventMyInfoChanged").getString("custom"));
    }

    @Test
    public void myInfoWithoutImProfileFallsBackToMemberNameOnlyWhileImIsOff() {
        signIn();
        // nobody has no IM profile, so with imStatus 1 myInfo falls back to the member name in the
        // team, Meg.
        DemoCache.setAccount("nobody");
        assertEquals("Meg", call(bridge::myInfo, null).data().getString("nickName"));

        // With imStatus changed from 1 to 2 the fallback is not taken, and the same call is
        // rejected with body is nil.
        Source.imdRepository.setTeam(TEAM.replace("\"imStatus\":1", "\"imStatus\":2"));
        assertEquals("body is nil", call(bridge::myInfo, null).message);
    }

    @Test
    public void otherDevicesAreListedAndOneCanBeKicked() {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Two other clients for me: an iOS phone tagged phone and a Windows client with no tag.
        NimCloud.addOnlineClient("me", "iOS 17.2", 2, "phone");
        NimCloud.addOnlineClient("me", "Windows", 4, null);

        List<Object> devices = call(bridge::listLoginClient, null).map().getArray("data").toArrayList();
        assertEquals(2, devices.size());
        Map<?, ?> phone = (Map<?, ?>) devices.get(0);
        // os holds only the system name, so iOS 17.2 is listed as iOS.
        assertEquals("iOS", phone.get("os"));
        // A null custom tag is listed as an empty string.
        assertEquals("", ((Map<?, ?>) devices.get(1)).get("customTag"));

        // The kick picks a client by type and by the timestamp read from the listing, so only the
        // phone goes and Windows remains.
        call(bridge::kickLoginClient, map("type", 2, "timestamp", phone.get("timestamp")));
        devices = call(bridge::listLoginClient, null).map().getArray("data").toArrayList();
        assertEquals(1, devices.size());
        assertEquals("Windows", ((Map<?, ?>) devices.get(0)).get("os"));
    }

    @Test
    public void changeTeamKeepsApiTokenAndSignsInAsTheNewTeamsAccount() {
        signIn();
        NimCloud.registerAccount("you", "tok2", "You");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Page 21 is open so changeTeam has a page to finish.
        RnActivity page = openPage(21);

        // changeTeam replaces the team but keeps the old API token, signs IM in as you, finishes
        // the page and tells the pages through EventChangeTeamYes.
        call(bridge::changeTeam, map("imAccid", "you", "imToken", "tok2", "teamName", "Beta", "teamId", "t2"));
        Team team = Source.imdRepository.getTeam();
        assertEquals("Beta", team.getTeamName());
        assertEquals("api-token", team.getToken());
        assertTrue(page.isFinishing());
        assertEquals("you", NimCloud.currentAccount());
        assertEquals("Beta", lastEvent("EventChangeTeamYes").getMap("data").getString("teamName"));
    }

    @Test
    public void logoutSignsOutAndGoesBackToTheStart() {
        signIn();
        // logout signs out of IM, clears the DemoCache account, finishes the open page and starts
        // WelcomeActivity from it.
        RnActivity page = openPage(81);

        assertTrue(call(bridge::logout, null).map().getBoolean("success"));
        assertNull(NimCloud.currentAccount());
        assertNull(DemoCache.getAccount());
        assertTrue(page.isFinishing());
        Intent start = shadowOf(page).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
    }

    /** The server's notice that the member signed in again elsewhere (its old token) signs this device out. */
    @Test
    public void signInElsewhereSignsThisDeviceOut() {
        // IM is initialised before signing in, and the server is told that me is signed in with
        // api-token.
        NIMInitManager.getInstance().init(true);
        signIn();
        server.signIn("api-token", "me");
        RnActivity page = openPage(81);

        // A second sign-in for me with a new token makes the server send its notice; idle lets it
        // be handled before the checks.
        server.signIn("api-token-2", "me");
        idle();
        assertNull(NimCloud.currentAccount());
        assertTrue(page.isFinishing());
        assertEquals(App.getInstance().getString(R.string.toast_other_device_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCacheEmptiesTheWebCaches() throws Exception {
        openPage(81);
        // A file is put in the http-cache folder under the app cache dir so that cleanCache has
        // something to delete.
        File cached = new File(new File(App.getInstance().getCacheDir(), "http-cache"), "page.html");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        call(bridge::cleanCache, null);
        assertFalse(cached.exists());
        assertEquals(App.getInstance().getString(R.string.toast_clean_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenLanguageIsShownAgainAndSentToTheApi() {
        signIn();
        // The relogin broadcasts are captured from here on, so the one sent by setAppLanguage is
        // counted.
        List<Intent> relogins = localBroadcasts("relogin");
        RnActivity page = openPage(81);

        call(bridge::setAppLanguage, map("appLanguage", "zh_tw"));
        assertTrue(page.isFinishing());
        assertEquals(1, relogins.size());
        assertEquals("zh_tw", call(bridge::getAppLanguage, null).data().getString("appLanguage"));
        // A later API call carries the chosen code in its lang header.
        run(new TeamInfoTask(), UseCaseRequestFactory.buildGetTeamInfoRequest());
        assertEquals("zh_tw", server.lastRequest("/user/team_info").getHeader("lang"));
    }

    @Test
    public void languageCodesMapBothWaysAndUnknownOnesMeanEnglish() {
        signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each pair is the code that is set and the code expected back and in the header: ZH_CN is
        // lowered to zh_cn, zh_tw is kept, and the unknown fr becomes en.
        String[][] cases = {{"ZH_CN", "zh_cn"}, {"zh_tw", "zh_tw"}, {"fr", "en"}};
        for (String[] c : cases) {
            call(bridge::setAppLanguage, map("appLanguage", c[0]));
            assertEquals(c[1], call(bridge::getAppLanguage, null).data().getString("appLanguage"));
            run(new TeamInfoTask(), UseCaseRequestFactory.buildGetTeamInfoRequest());
            assertEquals(c[1], server.lastRequest("/user/team_info").getHeader("lang"));
        }
        // With the login page open, changing language does not finish it, unlike the page in the
        // previous test.
        assertFalse(login.isFinishing());
    }
}
