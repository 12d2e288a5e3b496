/*
 * Opens the knowledge base's folder media screen through the bridge's openKnowledgeMedia, as the
 * knowledge pages do, and checks its grid, its viewer dialog, and its upload and update paths.
 * Each test first uploads files to the test server with node() to get real file ids and URLs. It
 * then calls open(), which gives the server the knowledge base's rights and launches
 * MediaNodesActivity. The viewer is read from the latest dialog, and its pages from the
 * ViewPager2's inner RecyclerView. The upload test also opens the web socket, because the folder
 * change goes out over it and comes back as an event sent to the pages.
 */
package com.netease.nim.demo.kms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.domian.FileTransfer.FileStoreTestSupport;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.activity.MediaTestSupport;
import com.calrelor.im.standin.ObjectStore;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.iielse.imageviewer.viewholders.VideoViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The knowledge base's media screen, opened from the bridge as the knowledge pages open it. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeMediaTest extends MediaTestSupport {

    /**
     * The bridge module of the page opened before each test; open() and the update test call it.
     */
    private IMDReactBridgeModule bridge;

    @Before
    public void openPage() {
        bridge = bridgeOn(openRnPage());
    }

    /** A file put into knowledge base kb-1 earlier, as a node of folder-1 of this type. */
    private Map<String, Object> node(String name, String type, int sortId) throws Exception {
        // uploadType 12 and knowledgeBaseId kb-1 match what the screen's own upload sends, as the
        // upload test asserts.
        String body = JSONObject.toJSONString(map("fileName", name, "uploadType", 12, "knowledgeBaseId", "kb-1"));
        Request request = new Request.Builder().url(server.url() + "/file/upload")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // fileId, knowledgeBaseFileId and fullUrl come back under data and are copied into the
            // node.
            JSONObject file = JSONObject.parseObject(response.body().string()).getJSONObject("data");
            return map("nodeId", "node-" + name, "parentId", "folder-1", "sortId", sortId, "title", name,
                    "fileName", name, "fileId", file.getString("fileId"), "type", type,
                    "knowledgeBaseFileId", file.getString("knowledgeBaseFileId"), "fullUrl", file.getString("fullUrl"));
        }
    }

    /** The screen of folder-1 of kb-1, which grants these rights (canEdit, canDownload; true unless given). */
    private MediaNodesActivity open(JSONObject rights, List<Map<String, Object>> nodes) {
        server.putKnowledgeBase("kb-1", rights);
        // nodeInfo names folder-1, the folder whose list the screen shows and whose updates it
        // follows.
        bridge.openKnowledgeMedia(Arguments.makeNativeMap(map("data", map("knowledgeBaseId", "kb-1",
                "nodeInfo", map("nodeId", "folder-1", "title", "Photos"), "list", nodes))), new JsPromise());
        MediaNodesActivity screen = launchStarted(MediaNodesActivity.class);
        waitFor(screen::isCanEdit); // the knowledge base's rights have come
        return screen;
    }

    private static RecyclerView grid(MediaNodesActivity screen) {
        return screen.findViewById(R.id.media_nodes_recycler_view);
    }

    private static View cell(MediaNodesActivity screen, int position) {
        // Relies on the cell being laid out; findViewHolderForAdapterPosition gives null for a
        // cell that is not.
        return grid(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String countText(MediaNodesActivity screen) {
        return ((TextView) screen.findViewById(R.id.file_count_text)).getText().toString();
    }

    /** The viewer opened from the grid: its root, once its page for the item shown is bound. */
    private static View viewerAt(String indicatorText) {
        // The latest dialog is the viewer that the last tap opened.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView indicator = root.findViewById(R.id.indicator);
        // The indicator reads the position plus one over the item count, so the second of three
        // reads 2/3.
        waitFor(() -> indicatorText.contentEquals(indicator.getText()));
        return root;
    }

    private static RecyclerView.ViewHolder page(View viewer, int position) {
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; a page that is not
        // yet bound gives null.
        return ((RecyclerView) find(viewer, ViewPager2.class).getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void folderListsItsNodesAndOpensTheTappedOneInTheViewer() throws Exception {
        List<Map<String, Object>> nodes = Arrays.asList(node("a.png", "mediaImg", 300),
                node("b.mp4", "mediaVideo", 200), node("c.pdf", "file", 100));
        MediaNodesActivity screen = open(new JSONObject(), nodes);
        // The count covers all three nodes, the pdf included.
        assertEquals("3 files", countText(screen));
        assertEquals(3, grid(screen).getAdapter().getItemCount());

        // Tapping the video cell at index 1 opens the viewer on that item.
        cell(screen, 1).performClick();
        View viewer = viewerAt("2/3");
        String signed = (String) nodes.get(1).get("fullUrl");
        // The node's signed URL is filled in asynchronously, and the viewer plays the video from
        // it; with this server it equals the fullUrl from the upload.
        waitFor(() -> signed.equals(screen.getChildNodes().get(1).getSignURL()));
        waitFor(() -> page(viewer, 1) != null);
        assertEquals(Uri.parse(signed), ((VideoViewHolder) page(viewer, 1))
                .videoView().player().getCurrentMediaItem().playbackProperties.uri);
    }

    /** The tree change the app last sent over its socket, as the server told it back to the pages. */
    private static JSONObject treeChange() {
        List<ReactContext.EmittedEvent> events = App.getInstance().getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getEmittedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            // Events with another name map to an empty string and are skipped; the scan runs
            // newest first, so the last tree change wins.
            String text = events.get(i).getName().equals("SocketDashboardOnMsg")
                    ? ((ReadableMap) events.get(i).getParams()).getString("android") : "";
            if (text.startsWith("/tree/mutate#")) {
                // The JSON follows the first '#', after the /tree/mutate route.
                return JSONObject.parseObject(text.substring(text.indexOf('#') + 1));
            }
        }
        return null;
    }

    @Test
    public void pickedPhotoIsSentUpIntoTheFolderAndTheListFollowsTheFolderUpdate() throws Exception {
        Map<String, Object> first = node("a.png", "mediaImg", 300);
        MediaNodesActivity screen = open(new JSONObject(), Arrays.asList(first));
        ObjectStore store = FileStoreTestSupport.openStore(server);
        // The socket must be open for the tree change to be sent out and echoed back to the pages.
        WebSocketHandler.getInstance(server.wsUrl(), app).socketInit();
        try {
            screen.findViewById(R.id.add_btn).performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Photo from album");
            // The album choice starts a picker for a result, and the test answers it with a 30 by
            // 20 picture file.
            ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
            File photo = picture("beach.png", 30, 20);
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // The node goes out only after the upload, a 5 s wait and the thumbnail lookup.
            waitFor(() -> treeChange() != null);
            JSONObject upload = JSONObject.parseObject(server.lastRequest("/file/upload").getBody().readUtf8());
            assertEquals("kb-1", upload.getString("knowledgeBaseId"));
            assertEquals(12, upload.getIntValue("uploadType"));
            JSONObject structure = JSONObject.parseObject(
                    server.lastRequest("/knowledge/v2/update/structure").getBody().readUtf8());
            assertEquals("folder-1", structure.getString("nodeId"));
            JSONObject inserted = treeChange().getJSONArray("insert").getJSONObject(0);
            assertEquals("folder-1", inserted.getString("parentId"));
            // 400 is one hundred above 300, the sortId of the only node already in the folder.
            assertEquals(400, inserted.getIntValue("sortId"));
            JSONObject attribute = inserted.getJSONObject("content").getJSONObject("attribute");
            String name = attribute.getString("fileName"); // the name of the picked photo's copy
            assertTrue(name, name.endsWith("beach.png") && name.equals(attribute.getString("title")));
            // The store key joins u12, the file id and the copy's name; the bytes stored there
            // must match the picked photo, and the thumbnail path is the same key under thumb/.
            String key = "u12/" + attribute.getString("fileId") + "/" + name;
            assertArrayEquals(Files.readAllBytes(photo.toPath()), store.get("standin", key));
            assertEquals("thumb/" + key, attribute.getString("thumbnailPath"));

            Map<String, Object> added = map("nodeId", "node-beach", "parentId", "folder-1", "sortId", 400,
                    "title", name, "fileName", name, "fileId", attribute.getString("fileId"),
                    "type", "mediaImg", "knowledgeBaseFileId", attribute.getString("knowledgeBaseFileId"));
            // An update for a different folder, folder-9, leaves the list at one file.
            bridge.updateKnowledgeMedia(Arguments.makeNativeMap(map("data", map("nodeId", "folder-9",
                    "list", Arrays.asList(added)))), new JsPromise());
            // Idling the main looper first lets any handling of that update finish before the
            // count is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1 files", countText(screen));
            // The folder-1 update replaces the list in the order given, so the new photo comes
            // first.
            bridge.updateKnowledgeMedia(Arguments.makeNativeMap(map("data", map("nodeId", "folder-1",
                    "list", Arrays.asList(added, first)))), new JsPromise());
            waitFor(() -> "2 files".equals(countText(screen)));
            assertEquals(name, screen.getChildNodes().get(0).getTitle());
            assertEquals(2, grid(screen).getAdapter().getItemCount());
        } finally {
            // Closed in finally, so a failed assertion does not leave the socket or the store open
            // for later tests.
            WebSocketHandler.getInstance().close();
            FileStoreTestSupport.closeStore(store);
        }
    }

    @Test
    public void nodeTypeDecidesThePlayMarkAndTheViewerPage() throws Exception {
        MediaNodesActivity screen = open(new JSONObject(), Arrays.asList(node("a.png", "mediaImg", 300),
                node("b.mp4", "mediaVideo", 200), node("c.pdf", "file", 100)));
        // Images and files keep the play mark invisible rather than gone; only the video cell
        // shows it.
        assertEquals(View.INVISIBLE, cell(screen, 0).findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.VISIBLE, cell(screen, 1).findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.INVISIBLE, cell(screen, 2).findViewById(R.id.play_btn).getVisibility());

        cell(screen, 2).performClick();
        View viewer = viewerAt("3/3");
        // Even the pdf node opens as a PhotoView page.
        assertTrue(page(viewer, 2).itemView instanceof PhotoView);
    }

    @Test
    public void viewerButtonsActOnTheItemShownWithinTheRights() throws Exception {
        MediaNodesActivity screen = open((JSONObject) JSONObject.toJSON(map("canDownload", false)),
                Arrays.asList(node("a.png", "mediaImg", 300), node("b.png", "mediaImg", 200)));
        // With canDownload false, the screen's download button is disabled and the viewer's
        // download button is dimmed to alpha 0.3.
        assertFalse(screen.findViewById(R.id.download_btn).isEnabled());
        cell(screen, 1).performClick();
        View viewer = viewerAt("2/2");
        assertEquals(0.3f, viewer.findViewById(R.id.download_btn).getAlpha(), 0);

        viewer.findViewById(R.id.collect_btn).performClick();
        waitFor(() -> viewer.findViewById(R.id.collect_btn).isSelected());
        // The collect request must name the knowledgeBaseFileId of the item shown, not the first
        // item's.
        String collected = server.lastRequest("/knowledge/v2/collect").getBody().readUtf8();
        assertTrue(collected, collected.contains(screen.getChildNodes().get(1).getKnowledgeBaseFileId()));
        assertFalse(collected.contains(screen.getChildNodes().get(0).getKnowledgeBaseFileId()));
    }
}
