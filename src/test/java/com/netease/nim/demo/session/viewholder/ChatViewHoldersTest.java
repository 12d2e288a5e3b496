/*
 * Checks that the message rows in the chat screen render each custom attachment kind Bob can send,
 * along with its data. KINDS pairs each server-form JSON with texts its row must contain, and the
 * main test sends them all in order, plus a plain text holding a URL. It then walks the rows by
 * position and checks the texts. Further tests rebind one view holder to a second knowledge link
 * to check the row shows its new link, and check that tapping an audit card opens a single web
 * screen. The last test has the owner change a shared file's access in a team chat and checks the
 * requests the mock server recorded.
 */
package com.netease.nim.demo.session.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

/** Each kind of custom message Bob sends shows in the chat through its holder, with its data. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewHoldersTest extends ChatTestSupport {

    /** The message as the app's server sends it, and texts its row shows. */
    private static final Map<String, String[]> KINDS = new LinkedHashMap<>();

    static {
        // KINDS keeps insertion order, which is the send order and so the row order the main test
        // walks; each listed text must appear somewhere in that row.
        kind("{'type':1010,'id':1,'memberName':'Bob','eventTitle':'Quarterly review','startTime':1700000000000,"
                + "'endTime':1700003600000,'eventAddress':'Room 4','attenderList':[{'attenderName':'Ann'}]}",
                "Quarterly review", "Room 4", "@Ann");
        kind("{'type':1053,'id':2,'teamMemberName':'Bob','knowledgeBaseName':'Handbook','fileName':'intro.pdf'}",
                "@Bob", "[Handbook]", "[intro.pdf]");
        kind("{'type':1060,'id':1,'knowledgeBaseId':'kb1','knowledgeBaseName':'Recipes','published':false}",
                "Recipes");
        kind("{'type':1012,'id':6,'resourceName':'plan.docx','teamMemberName':'Bob','teamMemberId':'m-bob'}",
                "plan.docx", "@Bob");
        kind("{'type':1014,'id':2,'title':'Our site','description':'About us','url':'http://example.org/about'}",
                "Our site", "About us", "http://example.org/about");
        // The authList entry for "me" has auth 2, and the row is expected to show "Can edit" for
        // it.
        kind("{'type':1014,'id':3,'fileId':'f1','fileName':'budget.xlsx','fileSize':2048,"
                + "'authList':[{'imAccid':'me','auth':2}]}", "budget.xlsx", "Can edit");
        kind("{'type':1014,'id':1,'url':'http://example.org/news'}", "http://example.org/news");
        kind("{'type':1014,'id':5,'examName':'Safety quiz'}", "Safety quiz");
        kind("{'type':1080,'id':11,'missionName':'Fix the door','missionType':'1',"
                + "'memberInfo':[{'TeamMemberName':'Bob','TeamMemberId':'m-bob'}]}", "Fix the door", "@Bob");
        // The row is expected to build "Carol invited you" from memberName.
        kind("{'type':1080,'id':50,'memberName':'Carol','surveyName':'Staff survey'}", "Carol invited you", "Staff survey");
        kind("{'type':1058,'id':2,'fileName':'contract.pdf','approveMemberName':'Ann','applyMemberName':'Me','mode':1}",
                "contract.pdf", "Ann");
        kind("{'type':1004,'data':{'meetingSubject':'Standup','channelName':'778899','duration':0,'channelId':5}}", "Standup", "778899");
        kind("{'type':1054,'channelName':'778800','ext':{'meetingSubject':'Retro'}}", "The meeting Retro has ended");
        kind("{'type':1057,'id':1,'totalNum':2,'memberName':'Carol','fromType':1,'fromName':'Final exam'}",
                "@Carol", "Final exam");
        // The "<br/>" in the announcement must show as a line break in the row's text.
        kind("{'type':1055,'announcement':'Office closed<br/>on Friday'}", "Office closed\non Friday");
        kind("{'type':1056,'teamName':'Ops team','msgNum':3}", "Ops team");
        // The row shows recordFromName and each msgSimpleList text; reqMsgs is empty.
        kind("{'type':1051,'id':1,'recordFromName':'Chat with Bob','reqMsgs':[],"
                + "'msgSimpleList':[{'id':'u1','text':'Bob:first'},{'id':'u2','text':'Me:second'}]}",
                "Chat with Bob", "Bob:first", "Me:second");
        kind("{'type':1011,'text':'Yes, tomorrow','replyMsg':{'text':'When?','from':'bob','to':'me','scene':'p2p',"
                + "'idServer':'1','time':1}}", "Yes, tomorrow", "When?");
    }

    /**
     * Single quotes become double quotes so the literals above stay readable.
     */
    private static void kind(String json, String... shown) {
        KINDS.put(json.replace('\'', '"'), shown);
    }

    @Test
    public void eachKindShowsItsData() {
        // Every message is sent before the chat opens, so the list loads them all at once in send
        // order.
        for (String json : KINDS.keySet()) {
            sendAs(BOB, ME, SessionTypeEnum.P2P, json);
        }
        // The plain text goes last, so its row sits just after the custom ones, at the position
        // the loop stops at.
        NimCloud.as(BOB).sendText(ME, SessionTypeEnum.P2P, "see http://example.org/page");
        P2PMessageActivity chat = openChatWithBob();

        int position = 0;
        for (Map.Entry<String, String[]> kind : KINDS.entrySet()) {
            // row lays the list out 100000 px tall, so every row is bound and found by its adapter
            // position.
            String shown = text(row(chat, position++));
            for (String expected : kind.getValue()) {
                assertTrue(kind.getKey() + " shows " + shown, shown.contains(expected));
            }
        }
        TextView text = view(row(chat, position), TextView.class, t -> t.getText().toString().startsWith("see"));
        // Links in the text must be turned into URLSpans; the first span must carry the full URL.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://example.org/page", links[0].getURL());
    }

    @Test
    public void aRecycledKnowledgeLinkRowShowsItsNewLink() {
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1060,\"id\":1,\"knowledgeBaseId\":\"kb1\",\"knowledgeBaseName\":\"Recipes\"}");
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1060,\"id\":1,\"knowledgeBaseId\":\"kb2\",\"knowledgeBaseName\":\"Menus\","
                + "\"published\":true,\"url\":\"http://example.org/menus\"}");
        P2PMessageActivity chat = openChatWithBob();
        RecyclerView list = list(chat);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is created for the first row's view type and bound to position 0, then to 1.
        // That checks the second binding replaces the first link rather than keeping kb1.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);

        // Only the second message is published, so the rebound row must show "Menus" followed by
        // the release label.
        assertTrue(text(holder.itemView), text(holder.itemView).contains("Menus" + AndroidKit.getString(R.string.kms_release)));
        // The tap goes to the first long-clickable view of the row, which must open the web screen
        // with the new message's url.
        view(holder.itemView, View.class, View::isLongClickable).performClick();
        assertEquals("http://example.org/menus", shadowOf(chat).getNextStartedActivity().getStringExtra(AgentWebActivity.URL_KEY));
    }

    @Test
    public void anAuditCardOpensItsAuditAlone() {
        sendAs(BOB, ME, SessionTypeEnum.P2P, "{\"type\":1058,\"id\":20,\"approvalName\":\"Leave\",\"targetType\":3,"
                + "\"targetId\":\"c1\",\"fileName\":\"contract.pdf\",\"fileId\":\"f1\"}");
        P2PMessageActivity chat = openChatWithBob();
        // The tap goes to the first long-clickable view of the row.
        view(row(chat, 0), View.class, View::isLongClickable).performClick();

        // The first call consumes the web screen's intent, so the second call returning null shows
        // nothing else was started.
        assertEquals(AgentWebActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void theOwnerOfASharedFileReadsAndSetsItsAccessInTheTeamChatForTheSameSessionKind() {
        // ownerId "m-me" is the team member id setTeam gives "me", so this account counts as the
        // file's owner.
        sendAs(ME, teamId, SessionTypeEnum.Team, "{\"type\":1014,\"id\":3,\"fileId\":\"f1\",\"fileName\":\"budget.xlsx\","
                + "\"fileSize\":2048,\"ownerId\":\"m-me\",\"authList\":[]}");
        bridge.startGroupChat(body("{\"teamId\":\"" + teamId + "\"}"), new Answer());
        TeamMessageActivity team = next(page, TeamMessageActivity.class);
        row(team, 0).findViewById(R.id.see).performClick();
        waitFor("the access menu", () -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu access = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener with the canEdit item, as a tap on it would.
        shadowOf(access).getOnMenuItemClickListener().onMenuItemClick(access.getMenu().findItem(R.id.canEdit));
        waitFor("the access change", () -> server.lastRequest("/file/update/session/auth") != null);

        // The access change must send as "type" the same value the earlier auth request carried as
        // "shareType".
        assertEquals(body(server.lastRequest("/file/url/auth")).getIntValue("shareType"),
                body(server.lastRequest("/file/update/session/auth")).getIntValue("type"));
    }

    /**
     * The body buffer is cloned, so reading it leaves the recorded body whole if the same request
     * is read again.
     */
    private static JSONObject body(RecordedRequest request) {
        return JSON.parseObject(request.getBody().clone().readUtf8());
    }
}
