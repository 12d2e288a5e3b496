/*
 * Tests the collection list screen, reached through the bridge's openCollectList from bob's RN
 * info page. Messages from bob are collected in the chat, then listed per tab, opened, removed and
 * forwarded, and an empty collection is checked as well. The tab helpers select a tab, take that
 * page's RecyclerView from the pager adapter and wait for an expected item count, because the
 * lists load on worker threads. Each test opens the chat first, since openCollections goes through
 * the chat's Info menu and needs chat set.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.CollectList;
import com.calrelor.im.droid.domian.interactor.CollectionListTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.main.MessageListTestSupport;
import com.calrelor.im.droid.presentation.main.adapter.CollectionViewPagerAdapter;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.google.android.material.tabs.TabLayout;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** My collections by tab, opened from an RN page (bridge openCollectList). */
@RunWith(RobolectricTestRunner.class)
public class CollectionListActivityTest extends MessageListTestSupport {

    /**
     * Attachment JSON read by the app's parser in customFromBob; both use type 1014 and differ by
     * id, and the delete test expects FILE's entry to be left first.
     */
    static final String LINK = "{\"type\":1014,\"id\":1,\"url\":\"https://docs.example/a\"}";
    static final String FILE = "{\"type\":1014,\"id\":3,\"fileName\":\"plan.pdf\",\"fileId\":\"f1\","
            + "\"fileSize\":2048,\"authList\":[{\"imAccid\":\"me\",\"auth\":1}]}";

    private CollectionListActivity screen;

    /**
     * The page's view must exist by the time the tab is selected and idled, or getView() returns
     * null here.
     */
    private RecyclerView tab(int position) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        idle();
        ViewPager pager = screen.findViewById(R.id.main_tab_pager);
        Fragment page = ((CollectionViewPagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView().findViewById(R.id.recyclerView);
    }

    /**
     * waitUntil gives up after 10 s; the extra idle lets rows bound after the last count change
     * lay out before rows are read.
     */
    private RecyclerView tabWith(int position, int items) {
        RecyclerView list = tab(position);
        waitUntil("tab " + position, () -> list.getAdapter().getItemCount() == items);
        idle();
        return list;
    }

    /**
     * The data body is empty, and PROMISE fails the test if the bridge rejects; follow then
     * requires the info page's next start to be CollectionListActivity.
     */
    private void openCollections() {
        openInfoPage().openCollectList(body(), PROMISE);
        screen = follow(infoPage, CollectionListActivity.class);
    }

    @Test
    public void collectedMessagesAreListedByTabOpenedAndRemoved() throws IOException {
        textFromBob("lunch?");
        customFromBob(LINK);
        customFromBob(FILE);
        // Three arbitrary bytes are enough content for an image message to be built from the file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        fromBob(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, picture));
        openChat();
        for (IMMessage message : myHistory()) {
            // Resetting before each collect makes the toast count reflect this message's answer,
            // not the previous one's.
            ShadowToast.reset();
            chat.collectionMsg(message); // the chat screen's long-press "Collect"
            waitUntil("collected", () -> ShadowToast.shownToastCount() > 0);
        }
        openCollections();

        // Tabs: all, files (shares 3/4), pictures, links (shares 1/2); newest first.
        RecyclerView all = tabWith(0, 4);
        // Newest first with four entries puts the first message sent, the text, at position 3.
        assertEquals(1, findText(row(all, 3), "lunch?").size());
        assertEquals(1, findText(tabWith(1, 1), "plan.pdf").size());
        tabWith(2, 1);
        RecyclerView links = tabWith(3, 1);
        // tap climbs from the text view to the nearest parent with a click listener, so the row's
        // own handler opens the link.
        tap(findText(links, "https://docs.example/a").get(0));
        assertEquals("https://docs.example/a",
                shadowOf(screen).getNextStartedActivity().getStringExtra(AgentWebActivity.URL_KEY));

        all = tabWith(0, 4); // the page is made anew, and loads again
        ShadowToast.reset();
        // Row 0 is the last collected, the picture; removing it leaves FILE's entry first, which
        // the check at the end expects as custom-type1014-id3.
        row(all, 0).findViewById(R.id.more).performClick();
        tapSheetItem(AndroidKit.getString(R.string.collect_del));
        // Asserted before the toast wait, so the row must leave the adapter as soon as the sheet
        // item is tapped.
        assertEquals(3, all.getAdapter().getItemCount());
        waitUntil("removed", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(AndroidKit.getString(R.string.toast_delete_success), ShadowToast.getTextOfLatestToast());
        // Reads the collection list again through CollectionListTask, apart from the screen, to
        // confirm that the API side holds three entries.
        CollectList left = run(new CollectionListTask(), UseCaseRequestFactory.buildCollectionListRequest())
                .response.getData();
        assertEquals(3, left.getCollectList().size());
        assertEquals("custom-type1014-id3", left.getCollectList().get(0).getConvert().getType());
    }

    /**
     * A favourited picture is forwarded once the app has downloaded it from the IM cloud; the
     * receiver's copy is served with the same bytes. Once the cloud has lost the file, the wait
     * dialog closes and no picker opens.
     */
    @Test
    public void collectedPictureIsForwardedAfterItsDownload() throws IOException {
        server.signIn("tok-me", "me");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);
        fromBob(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, picture));
        openChat();
        chat.collectionMsg(myHistory().get(0));
        waitUntil("collected", () -> ShadowToast.shownToastCount() > 0);
        openCollections();
        RecyclerView pictures = tabWith(2, 1);

        row(pictures, 0).findViewById(R.id.more).performClick();
        tapSheetItem(AndroidKit.getString(R.string.collect_fwd));
        waitUntil("picker", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // Taking this intent clears it, so the null check at the end sees only starts from the
        // second forward.
        assertEquals(RnActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Stands in for the picker's answer: bob as the only member and no groups.
        screen.sendBroadcast(new Intent("BROADCAST_CHOSE_ACTION_BroadcastService").setPackage(screen.getPackageName())
                .putExtra("BROADCAST_CONTACT_MEMBERS", new String[] {"bob"})
                .putExtra("BROADCAST_CONTACT_GROUPS", new String[0]));
        // Bob's history already holds the image he sent, so a size of 2 means the forward arrived
        // at index 1.
        waitUntil("forwarded", () -> NimCloud.historyOf("bob").size() == 2);
        IMMessage received = NimCloud.historyOf("bob").get(1);
        assertEquals(MsgTypeEnum.image, received.getMsgType());
        String url = ((FileAttachment) received.getAttachment()).getUrl();
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(bytes, served.body().bytes());
        }

        // With the file gone from the cloud, the second forward's download fails, so the wait
        // dialog must close without a picker.
        NimCloud.removeFile(url);
        row(pictures, 0).findViewById(R.id.more).performClick();
        tapSheetItem(AndroidKit.getString(R.string.collect_fwd));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        waitUntil("wait dialog closed", () -> !wait.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyCollectionShowsItsEmptyState() {
        openChat();
        openCollections();
        // The empty state view sits beside the list, so it is looked up from the list's parent.
        View empty = ((View) tab(0).getParent()).findViewById(R.id.emptyBg);
        waitUntil("empty state", () -> empty.getVisibility() == View.VISIBLE);
    }
}
