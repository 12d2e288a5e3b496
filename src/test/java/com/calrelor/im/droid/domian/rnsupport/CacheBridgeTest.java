package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.FileTransfer.FileStoreTestSupport;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * fileCache, courseDownload and courseCache: the first request downloads, a second one is served
 * from what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheBridgeTest extends FileStoreTestSupport {

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path.replace("file://", "")).toPath());
    }

    @Test
    public void fileCacheDownloadsOnceThenAnswersFromTheCache() throws Exception {
        byte[] content = bytes(25000);
        JSONObject config = storedFile("avatar.png", content);
        // Round 1 must add exactly one store request; round 2 must add none.
        for (int round = 1; round <= 2; round++) {
            int before = store.requestCount();
            bridge().fileCache(body(config), new JsPromise());
            await("cache event", () -> lastEvent("EventCloudDownloadFinish") != null);
            ReadableMap event = lastEvent("EventCloudDownloadFinish");
            assertTrue(event.getBoolean("success"));
            assertArrayEquals(content, read(event.getString("filePath")));
            assertEquals(round == 1 ? before + 1 : before, store.requestCount());
            // Without clearing, round 2's await would be satisfied by round 1's event at once.
            forgetEvents();
        }
    }

    /**
     * Builds {catalogContent: [{contentId, attachmentPath}]} with a mutable list, unlike
     * Collections.singletonList.
     */
    private static Map<String, Object> catalog(String contentId, String link) {
        Map<String, Object> item = new HashMap<>();
        item.put("contentId", contentId);
        item.put("attachmentPath", link);
        Map<String, Object> data = new HashMap<>();
        data.put("catalogContent", new ArrayList<>(Collections.singletonList(item)));
        return data;
    }

    @Test
    public void courseIsDownloadedOnceThenFoundInTheCache() throws Exception {
        byte[] content = bytes(60000);
        // nanoTime makes the link unique, so no file saved by an earlier run can answer.
        String link = store.url() + "/standin/course/lesson-" + System.nanoTime() + ".mp4";
        // "/standin/" is 9 characters, so the key becomes e.g. "course/lesson-123.mp4", matching
        // the URL path after the bucket.
        store.put("standin", link.substring(link.indexOf("/standin/") + 9), content);

        JsPromise cached = new JsPromise();
        bridge().courseCache(body(catalog("c-1", link)), cached);
        assertEquals(7, cachedStatus(cached)); // not downloaded

        bridge().courseDownload(body(catalog("c-1", link)), new JsPromise());
        // Earlier events may carry other statuses, so the wait is until status 5 arrives.
        await("course downloaded", () -> lastEvent("EventCourseDownloadStatus") != null
                && lastEvent("EventCourseDownloadStatus").getInt("status") == 5);
        assertEquals("c-1", lastEvent("EventCourseDownloadStatus").getString("contentId"));
        // The saved copy is found through DownloadInfo for the same link.
        String path = new DownloadInfo(link).getFilePath();
        assertArrayEquals(content, read(path));

        cached = new JsPromise();
        bridge().courseCache(body(catalog("c-1", link)), cached);
        assertEquals(5, cachedStatus(cached));

        int before = store.requestCount();
        forgetEvents();
        // A different contentId with the same link is answered from the saved file with no new
        // request, which shows the saved copy is looked up by link.
        bridge().courseDownload(body(catalog("c-2", link)), new JsPromise());
        await("answered from the saved file", () -> lastEvent("EventCourseDownloadStatus") != null);
        assertEquals(5, lastEvent("EventCourseDownloadStatus").getInt("status"));
        assertEquals(before, store.requestCount());
    }

    /**
     * Fails if the promise was rejected, then returns the status of the first catalog item.
     */
    private static int cachedStatus(JsPromise promise) {
        assertNull(promise.rejected);
        ReadableMap result = (ReadableMap) promise.value;
        Map<?, ?> item = (Map<?, ?>) result.getArray("catalogContent").toArrayList().get(0);
        // toArrayList can yield numbers as Double, so the value is read through Number.
        return ((Number) item.get("status")).intValue();
    }
}
