/*
 * Drives the kit's chat screens the way a user would, after opening them through the React bridge,
 * and checks what other accounts receive. The first test types text into a personal chat and a
 * team chat, then reads the receiving account's history from NimCloud. The second test writes a
 * small file and has the chat's file action pick it. It then checks the upload request the mock
 * server recorded, the card that lands in Bob's history, and how that card's row looks once the
 * app is logged in as Bob.
 */
package com.netease.nim.demo.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;

import com.calrelor.im.droid.domian.FileTransfer.FileStoreTestSupport;
import com.calrelor.im.standin.ObjectStore;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.List;

/** Chats opened from the bridge (SessionHelper on the kit's chat screens): sending text and files. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest extends ChatTestSupport {

    @Test
    public void personalAndTeamChatsSendTextThatTheOthersReceive() {
        // openChatWithBob asks the bridge for a personal chat and builds the activity the page
        // started; the watermark is looked up by tag anywhere under the decor view.
        P2PMessageActivity chat = openChatWithBob();
        assertNotNull("watermark", chat.getWindow().getDecorView().findViewWithTag("calrelor_watermark"));
        type(chat, "hello bob");
        // type idles the main looper after tapping Send, so the message is already in Bob's
        // history here; the last entry is read so earlier messages don't matter.
        List<IMMessage> bobs = NimCloud.historyOf(BOB);
        assertEquals("hello bob", bobs.get(bobs.size() - 1).getContent());
        // text joins every visible, non-empty TextView of the row, one per line, so the check is
        // contains rather than equals.
        assertTrue(text(row(chat, 0)).contains("hello bob"));

        // The P2P screen's intent was already consumed by next in openChatWithBob, so next now
        // returns the team screen this call started.
        bridge.startGroupChat(body("{\"teamId\":\"" + teamId + "\"}"), new Answer());
        TeamMessageActivity team = next(page, TeamMessageActivity.class);
        type(team, "hello team");
        List<IMMessage> carols = NimCloud.historyOf(CAROL);
        assertEquals("hello team", carols.get(carols.size() - 1).getContent());
    }

    @Test
    public void aFileChosenInAChatIsUploadedForThePeer() throws Exception {
        // "notes" is 5 UTF-8 bytes, which is why Bob's row is expected to show "5 B".
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // The shadow media player throws this IOException for the file's path, so any attempt to
        // load the file as media fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("not media"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Closed in finally so a failed send does not leave the store open for later tests.
        ObjectStore store = FileStoreTestSupport.openStore(server);
        try {
            sendFileToBob(file);
        } finally {
            FileStoreTestSupport.closeStore(store);
        }
        JSONObject upload = JSON.parseObject(server.lastRequest("/file/upload").getBody().readUtf8());
        assertEquals("minutes.txt", upload.getString("fileName"));
        assertEquals(BOB, upload.getString("toId"));
        assertEquals(5, upload.getIntValue("uploadType"));
        // Once stored, the server sends the file card to Bob from me.
        IMMessage card = NimCloud.historyOf(BOB).get(0);
        // signIn resets NimCloud before every test, so the first message in Bob's history is the
        // file card.
        assertEquals(ME, card.getFromAccount());
        // bobsLastRow logs out and logs in as Bob, so the rest of the test runs as him.
        String shown = text(bobsLastRow());
        assertTrue(shown, shown.contains("minutes.txt") && shown.contains("5 B") && shown.contains("Read only"));
    }

    /**
     * The order matters: tap "+", choose the file item, then answer the picker intent; the upload
     * only starts once the result arrives.
     */
    private void sendFileToBob(File file) {
        P2PMessageActivity chat = openChatWithBob();
        view(chat.getWindow().getDecorView(), Button.class, b -> "+".contentEquals(b.getText())).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(chat.getString(R.string.input_panel_file), actions.getMenu().getItem(0).getTitle().toString());
        // Calls the menu's click listener directly with item 0, as a tap on it would.
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().getItem(0));
        // peek leaves the intent in place; receiveResult then answers it with RESULT_OK and the
        // file's URI, as a picker would.
        Intent picking = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picking.getAction());
        shadowOf(chat).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The progress dialog stays up while the upload runs; waitFor idles the main looper until
        // it closes or 10 s pass.
        waitFor("the upload done", () -> !DialogMaker.isShowing());
    }
}
