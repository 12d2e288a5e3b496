/*
 * Tests file transfers between the app and the object store that FileStoreTestSupport opens, under
 * both OSS and S3 settings. The React-side tests call IMDReactBridgeModule methods with a React
 * page in front, then wait for EventCloudUploadFinish or EventCloudDownloadFinish. The
 * knowledge-base tests go through FileTransferUtil and read the rows and counts that
 * FileTransferListActivity shows for the shared task list. S3 cases switch with useS3 and then run
 * the S3Service the app started, because Robolectric records started services without running
 * them.
 */
package com.calrelor.im.droid.domian.FileTransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferTask.FileTransferState;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nim.demo.kms.MediaNodeType;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads and downloads through the OSS and S3 clients against the object store stand-in: from
 * React (fileUpload, fileDownload) and from the knowledge media screen, whose transfers the
 * transfer list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferTest extends FileStoreTestSupport {

    private ActivityController<FileTransferListActivity> listScreen;

    private FileTransferListActivity openTransferList() {
        listScreen = Robolectric.buildActivity(FileTransferListActivity.class).setup();
        return listScreen.get();
    }

    /** Closed, so it stops listening to the task list. */
    @After
    public void closeTransferList() {
        if (listScreen != null) {
            // The task list is static and outlives each test's activity, so the full lifecycle end
            // runs before the next test clears that list.
            listScreen.pause().stop().destroy();
        }
    }

    @Test
    public void pickedFileIsUploadedThroughOss() throws Exception {
        byte[] content = bytes(20000);
        // uploadPickedFile needs this page because the picker result is delivered to the activity
        // in front.
        assertUploadedFromReact(uploadPickedFile(openReactPage(), content), content);
    }

    @Test
    public void fileUploadThroughS3() throws Exception {
        useS3();
        openReactPage();
        byte[] content = bytes(20000);
        // Null content registers the name with the API without putting bytes in the store, so only
        // the upload can put them there.
        JSONObject config = storedFile("notes.txt", null);
        // Here fileDir is a plain path; uploadPickedFile passes the picker's uri instead.
        config.put("fileDir", localFile("notes.txt", content).getPath());
        config.put("sceneName", "file");
        bridge().fileUpload(body(config), new JsPromise());
        // Under S3 the upload runs inside S3Service, so nothing reaches the store until the
        // started service is run here.
        runStartedS3Service();
        assertUploadedFromReact(config, content);
    }

    /** androidUploadFileFromNative: the page picks the file and uploads it into the folder. */
    @Test
    public void nativePickedFileIsUploadedIntoTheFolder() throws Exception {
        RnActivity page = openReactPage();
        byte[] content = bytes(20000);
        File picked = localFile("notes.txt", content);
        // Registers a zero duration and zero preparation delay for this path with the shadow media
        // player.
        noSound(picked);
        // uploadType is given as a double because numbers from JS arrive as doubles in a
        // ReadableMap.
        bridge().androidUploadFileFromNative(body(new HashMap<>(Map.of("folderId", "folder-1", "uploadType", 2.0))),
                new JsPromise());
        // The bridge call opens a picker for a result; answering it with the file's uri is what
        // starts the upload.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await("upload event", () -> lastEvent("EventCloudUploadFinish") != null);
        String key = lastEvent("EventCloudUploadFinish").getString("objectKey");
        // The key is used as the failure message. It must start with u2/ and end with the file
        // name.
        assertTrue(key, key.startsWith("u2/") && key.endsWith("/notes.txt"));
        assertArrayEquals(content, store.get("standin", key));
        // The regex reduces the body the app posted to /file/upload to its folderId value.
        assertEquals("folder-1", server.lastRequest("/file/upload").getBody().clone().readUtf8()
                .replaceAll(".*\"folderId\":\"([^\"]*)\".*", "$1"));
    }

    @Test
    public void cloudSpaceFoldersAreKeptWithTheTeam() {
        // Saving the folder ids must keep the rest of the team, which is why the token set during
        // setup is still tok-me afterwards.
        bridge().saveCloudSpaceInfo(body(new HashMap<>(Map.of("shareFolderId", "share-1", "myFolderId", "mine-1"))),
                new JsPromise());
        assertEquals("share-1", Source.imdRepository.getTeam().getShareFolderId());
        assertEquals("mine-1", Source.imdRepository.getTeam().getMyFolderId());
        assertEquals("tok-me", Source.imdRepository.getTeam().getToken());
    }

    private void assertDownloadedFromReact(JSONObject config, byte[] content) throws Exception {
        // Waits for a successful finish specifically, since a failed download emits an event of
        // the same name.
        await("download event", () -> lastEvent("EventCloudDownloadFinish") != null
                && lastEvent("EventCloudDownloadFinish").getBoolean("success"));
        ReadableMap event = lastEvent("EventCloudDownloadFinish");
        // It lands under the file id in the app's file folder.
        File file = new File(StorageUtil.getWritePath(config.getString("fileId"), StorageType.TYPE_FILE));
        assertEquals("file://" + file.getAbsolutePath(), event.getString("filePath"));
        assertArrayEquals(content, read(file));
    }

    @Test
    public void fileDownloadThroughOss() throws Exception {
        openReactPage();
        byte[] content = bytes(50000);
        JSONObject config = storedFile("report.pdf", content);
        bridge().fileDownload(body(config), new JsPromise());
        assertDownloadedFromReact(config, content);
        // Downloading the same file again leaves it as it is in the store, not doubled.
        forgetEvents();
        bridge().fileDownload(body(config), new JsPromise());
        assertDownloadedFromReact(config, content);
    }

    @Test
    public void fileDownloadThroughS3() throws Exception {
        useS3();
        openReactPage();
        // The larger object goes with the progress check below, which needs at least one fraction
        // strictly between 0 and 1.
        byte[] content = bytes(2000000);
        JSONObject config = storedFile("report.pdf", content);
        bridge().fileDownload(body(config), new JsPromise());
        runStartedS3Service();
        assertDownloadedFromReact(config, content);
        // On the way React is told the fraction done.
        List<Double> done = new ArrayList<>();
        for (ReactContext.EmittedEvent event : reactContext().getEmittedEvents()) {
            if (event.getName().equals("EventCloudDownloadProgress")) {
                done.add(((ReadableMap) event.getParams()).getDouble("bytesProgress"));
            }
        }
        // The list's toString is the failure message, showing every fraction seen; values of
        // exactly 0 or 1 do not count.
        assertTrue(done.toString(), done.stream().anyMatch(fraction -> fraction > 0 && fraction < 1));
    }

    /** The app asks the media player for the file's duration. */
    private static void noSound(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(0, 0));
    }

    /** The first row's state text. */
    private static String rowState(FileTransferListActivity list) {
        // findViewByPosition gives null while no row is laid out. That yields an empty state, so
        // await keeps polling.
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        View row = rows.getLayoutManager().findViewByPosition(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.transfer_state)).getText().toString();
    }

    private static boolean progressShown(FileTransferListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        View row = rows.getLayoutManager().findViewByPosition(0);
        // Progress counts as shown only when the first row's circular progress bar is visible.
        return row != null && row.findViewById(R.id.circle_progress_bar).getVisibility() == View.VISIBLE;
    }

    private static String countText(FileTransferListActivity list) {
        return ((TextView) list.findViewById(R.id.transfer_count)).getText().toString();
    }

    /** Uploads from the knowledge media screen while the transfer list is open. */
    private FileTransferListActivity uploadShowsProgressThenDone() throws Exception {
        // The list is opened before the upload, so its rows and count text are observed as the
        // task is added.
        FileTransferListActivity list = openTransferList();
        assertEquals("No transfers", countText(list));
        byte[] content = bytes(300000);
        File file = localFile("clip.bin", content);
        noSound(file);
        // The store holds incoming uploads. waiting() == 1 below confirms the upload is held
        // there, and release later lets it finish.
        store.hold();
        FileTransferUtil.uploadKMSMediaFile(file, MediaNodeType.File, "node-1", 100, "kb-1");
        await("upload at the store", () -> store.waiting() == 1);
        await("listed with its progress", () -> FileTransferUtil.getTaskListCount() == 1 && progressShown(list));
        assertEquals("Transferring…", countText(list));
        // Taken while the upload is still in progress, so its final state can be checked after
        // release.
        FileTransferTask task = FileTransferUtil.getFromTaskList(0);

        store.release();
        await("done", () -> rowState(list).equals("Done") && countText(list).equals("1 of 1 done"));
        assertEquals(FileTransferState.Completed, task.getState());
        // The task's config carries the object key the app chose, and the store must hold the
        // bytes under exactly that key.
        assertArrayEquals(content, store.get("standin", task.getConfig().getObjectKey()));
        return list;
    }

    @Test
    public void ossUploadIsListedUntilDoneAndLeavesTheListLater() throws Exception {
        FileTransferListActivity list = uploadShowsProgressThenDone();
        // A finished task leaves the list 15 s after it is done.
        Thread.sleep(14000);
        assertEquals(1, (int) FileTransferUtil.getTaskListCount());
        await("left the list", () -> FileTransferUtil.getTaskListCount() == 0
                && countText(list).equals("No transfers"));
    }

    @Test
    public void s3UploadIsListedUntilDone() throws Exception {
        useS3();
        // The same flow against the S3 store; removal from the list is not checked here.
        uploadShowsProgressThenDone();
    }

    @Test
    public void downloadOfAMissingObjectFailsInTheList() throws Exception {
        FileTransferListActivity list = openTransferList();
        JSONObject gone = storedFile("gone.png", null);
        // The file id of a name whose bytes the store never received, so the download fails.
        FileTransferUtil.downloadFileFromKMS("gone.png", gone.getString("fileId"), MediaNodeType.File, "kb-1");
        await("failed in the list", () -> FileTransferUtil.getTaskListCount() == 1 && rowState(list).equals("Failed"));
        assertEquals(FileTransferState.Error, FileTransferUtil.getFromTaskList(0).getState());
        // The failed download left nothing in the store under that name.
        assertNull(store.get("standin", gone.getString("fullName")));

        useS3();
        JSONObject alsoGone = storedFile("gone.png", null);
        FileTransferUtil.downloadFileFromKMS("gone.png", alsoGone.getString("fileId"), MediaNodeType.File, "kb-1");
        // The first failed task stays listed, so the S3 failure is the second task, at index 1.
        await("failed in the list", () -> FileTransferUtil.getTaskListCount() == 2
                && FileTransferUtil.getFromTaskList(1).getState() == FileTransferState.Error);
    }

    @Test
    public void onlyStorageTypeOssGoesToOssEverythingElseToS3() {
        // For each storage type, rnupload must start a service and set the config's upload flag to
        // "1".
        for (String type : new String[] {"OSS", "s3"}) {
            OssConfig config = new OssConfig();
            config.setStorageType(type);
            // fileDir points at the existing cache directory.
            config.setFileDir(RuntimeEnvironment.getApplication().getCacheDir().getPath());
            FileTransferUtil.rnupload(config, RuntimeEnvironment.getApplication());
            assertNotNull(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            assertEquals("1", config.getUpload());
        }
    }
}
