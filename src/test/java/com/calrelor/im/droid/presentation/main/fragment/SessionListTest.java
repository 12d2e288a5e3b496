/*
 * Drives the chat tab of MainActivity against the fake cloud and server from ChatTestSupport.
 * Messages sent before or after the screen opens must reach the session list and the tab badge.
 * Pins made through the React Native bridge or the list's long-press menu must reorder the list.
 * The last test checks what the bridge's team calls report after a pin and a mute. Tests poll with
 * waitFor, since the list and badge update asynchronously.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The chat tab of the main screen: the recent sessions, pinned ones first, and the tab's badge. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest extends ChatTestSupport {

    private MainActivity main;

    private void openMainScreen() {
        // The fragment starts with a comma, so it is added after the other fields of the team JSON
        // and gives the single chat tab, 111.
        setTeam(",\"menuLayoutList\":[{\"id\":111,\"name\":\"Chat\"}]");
        // Clears the cached tabs so that they are built from this team.
        TabBarHelper.clearCache();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView sessions() {
        // The session list is the RecyclerView in the pager whose adapter's class name contains
        // SessionListFragment; other lists in the pager are skipped.
        return view(main.findViewById(R.id.main_tab_pager), RecyclerView.class, v -> v.getAdapter() != null
                && v.getAdapter().getClass().getName().contains("SessionListFragment"));
    }

    private String session(int position) {
        return text(row(sessions(), position));
    }

    private String badge() {
        TextView badge = main.findViewById(R.id.tab_recycler_view).findViewById(R.id.unread_number_tip);
        // A hidden badge reads as "", whatever text it still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void unreadCountsReachTheTabAndAPinnedSessionComesFirst() {
        // The two messages sent before the screen opens must still count, so the badge shows 2.
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "one");
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "two");
        openMainScreen();
        waitFor("the badge", () -> "2".equals(badge()));
        NimCloud.as(CAROL).sendText(ME, SessionTypeEnum.P2P, "three");
        waitFor("the badge", () -> "3".equals(badge()));
        // The newest session, Carol's, comes first; a row's text is the name, a line break, then
        // the last message.
        assertTrue(session(0), session(0).startsWith("Carol\nthree"));
        assertTrue(session(1), session(1).startsWith("Bob\ntwo"));

        bridge.topUserSession(body("{\"userId\":\"bob\",\"isTop\":true}"), new Answer());
        // The pin is done once the server has seen its chatmark request.
        waitFor("the pin", () -> server.lastRequest("/user/add/chatmark") != null);
        bridge.H5BridgeAction(body("\"{}\""), new Answer()); // the page asks the lists to refresh
        waitFor("the pinned session first", () -> session(0).startsWith("Bob"));
        // Pinning reorders the list but leaves the unread count at 3.
        assertEquals("3", badge());

        row(sessions(), 0).performClick();
        next(main, P2PMessageActivity.class);
        // Opening Bob's chat reads his two messages, so only Carol's one stays counted.
        waitFor("Bob's messages read", () -> "1".equals(badge()));
    }

    /** Long-presses the session and taps the item of its menu with this text. */
    private void sessionMenu(int position, int item) {
        // The menu is the latest dialog, and the item is matched by the text of the string
        // resource.
        row(sessions(), position).performLongClick();
        String text = main.getString(item);
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                v -> text.contentEquals(v.getText())).performClick();
    }

    /** The server answers a pin change with its notice, on which the list reloads its pins. */
    @Test
    public void sessionMenuPinsToTheTopAndUnpins() {
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "older");
        NimCloud.as(CAROL).sendText(ME, SessionTypeEnum.P2P, "newer");
        openMainScreen();
        waitFor("the sessions", () -> sessions().getAdapter().getItemCount() == 2);
        assertTrue(session(0), session(0).startsWith("Carol"));

        // Row 1 is Bob, the older session.
        sessionMenu(1, R.string.main_msg_list_sticky_on_top);
        waitFor("Bob pinned first", () -> session(0).startsWith("Bob"));
        // Bob is now row 0, so his pin is cleared there and the list falls back to newest first.
        sessionMenu(0, R.string.main_msg_list_clear_sticky_on_top);
        waitFor("Carol first again", () -> session(0).startsWith("Carol"));
    }

    /** The "data" of what the call resolved with. */
    private static Object data(Answer answer) {
        // The bridge resolves with a ReadableMap, whose "data" entry holds the result.
        return ((ReadableMap) answer.value).toHashMap().get("data");
    }

    @Test
    public void teamCallsDescribeTheTeamsWithTheirPinAndNotifyState() {
        // A second team, named Bob's, is made with Bob and ME, beside the support class's team
        // teamId.
        String bobsTeam = NimCloud.createTeam("Bob's", BOB, ME);
        NimCloud.as(BOB).sendText(teamId, SessionTypeEnum.Team, "hello team");
        NimCloud.as(CAROL).sendText(ME, SessionTypeEnum.P2P, "newer");
        openMainScreen();
        // Pins teamId; the list below expects that team's row to start with "Sales".
        bridge.topTeamSession(body("{\"teamId\":\"" + teamId + "\",\"isTop\":true}"), new Answer());
        waitFor("the pin", () -> server.lastRequest("/user/add/chatmark") != null);
        bridge.H5BridgeAction(body("\"{}\""), new Answer());
        waitFor("the pinned team first", () -> session(0).startsWith("Sales"));
        Answer muted = new Answer();
        bridge.updateTeamNotifyState(body("{\"teamId\":\"" + teamId + "\",\"notifyState\":false}"), muted);
        // The mute is done once its call resolves.
        waitFor("the mute", () -> muted.value != null);

        Answer info = new Answer();
        bridge.teamInfo(body("{\"teamId\":\"" + teamId + "\"}"), info);
        Map<?, ?> team = (Map<?, ?>) data(info);
        assertEquals("Sales", team.get("teamName"));
        assertEquals(ME, team.get("owner"));
        // Numbers come back from ReadableMap.toHashMap as doubles, hence 3.0 for three members.
        assertEquals(3.0, team.get("memberNumber"));
        // teamInfo reports the pin and the mute made above.
        assertEquals(true, team.get("isTop"));
        assertEquals(false, team.get("notifyStateForNewMsg"));

        Answer members = new Answer();
        bridge.teamMemberAll(body("{\"teamId\":\"" + teamId + "\"}"), members);
        waitFor("the members", () -> members.value != null);
        Set<Object> ids = new HashSet<>();
        for (Object member : (List<?>) data(members)) {
            ids.add(((Map<?, ?>) member).get("userId"));
            assertEquals("no one is muted", 0, ((Number) ((Map<?, ?>) member).get("isMuted")).intValue());
        }
        // The members are compared as a set, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(ME, BOB, CAROL)), ids);

        Answer created = new Answer();
        bridge.allTeamsCreated(args("{}"), created);
        // The first created team is teamId.
        assertEquals(teamId, ((Map<?, ?>) ((List<?>) data(created)).get(0)).get("teamId"));
        Answer joined = new Answer();
        bridge.allTeamsJoined(args("{}"), joined);
        List<?> others = (List<?>) data(joined);
        // Only Bob's team is listed as joined; teamId is not among them.
        assertEquals(1, others.size());
        assertEquals(bobsTeam, ((Map<?, ?>) others.get(0)).get("teamId"));
    }
}
