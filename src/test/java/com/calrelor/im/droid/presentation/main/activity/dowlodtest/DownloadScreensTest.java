/*
 * Exercises the two download demo screens. On MultipleActivity each row's button starts its own
 * download, and LimitActivity runs the downloads of its nine rows at most three at a time. The
 * test reads each screen's URLs from its mData field and puts a file for each URL into the support
 * class's store. It then clicks the rows' download buttons, polls the rows' texts until every file
 * reads as done, and compares the saved files with what was served. For the limit, the store is
 * held so that requests queue and can be counted, then released.
 */
package com.calrelor.im.droid.presentation.main.activity.dowlodtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileStoreTestSupport;
import com.calrelor.im.droid.domian.FileTransfer.download.Constant;
import com.calrelor.im.droid.domian.FileTransfer.download.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * The download test screens download their files (on files.example, reached through the store,
 * whose bucket is then "files") into the download folder, the limited one at most three at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp") // every row on screen
public class DownloadScreensTest extends FileStoreTestSupport {

    /**
     * Returns null when the row is not laid out; the tall screen set on the class keeps every row
     * laid out.
     */
    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity screen, int position, int id) {
        View row = row(screen, position);
        // A row that is not laid out reads as "", which no status matches.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows (of the nine) whose status reads so. */
    private static int count(LimitActivity screen, String status) {
        int count = 0;
        // Covers the limit screen's nine rows: three downloading plus six waiting.
        for (int i = 0; i < 9; i++) {
            count += text(screen, i, R.id.tv_status).equals(status) ? 1 : 0;
        }
        return count;
    }

    /** The screen's rows' URLs. */
    @SuppressWarnings("unchecked")
    private static List<String> urls(Activity screen) throws Exception {
        // The URLs are read from the private field by reflection, so the test follows whatever
        // list the screen builds.
        Field field = screen.getClass().getDeclaredField("mData");
        field.setAccessible(true);
        List<String> urls = new ArrayList<>();
        for (DownloadInfo info : (List<DownloadInfo>) field.get(screen)) {
            urls.add(info.getUrl());
        }
        return urls;
    }

    /** No earlier downloads: the screens show saved files as done. */
    @Before
    public void emptyDownloadFolder() {
        // listFiles gives null when the folder does not exist yet, hence the empty array.
        File[] saved = new File(Constant.DOWNLOAD_FILE_PATH).listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
    }

    /** Puts each URL's file into the store. */
    private List<byte[]> serve(List<String> urls) {
        List<byte[]> contents = new ArrayList<>();
        for (String url : urls) {
            // The argument to bytes grows by one per URL: 30000 for the first, 30001 for the
            // second, and so on.
            byte[] content = bytes(30000 + contents.size());
            store.put("files", String.join("/", HttpUrl.get(url).pathSegments()), content);
            contents.add(content);
        }
        return contents;
    }

    private static void assertSaved(List<String> urls, List<byte[]> contents) throws Exception {
        for (int i = 0; i < urls.size(); i++) {
            // The URL serves as the failure message, and DownloadInfo gives the local path the
            // file was saved to.
            assertArrayEquals(urls.get(i), contents.get(i),
                    Files.readAllBytes(new File(new DownloadInfo(urls.get(i)).getFilePath()).toPath()));
        }
    }

    @Test
    public void multipleScreenDownloadsSeveralFiles() throws Exception {
        MultipleActivity screen = Robolectric.buildActivity(MultipleActivity.class).setup().get();
        // Only four rows are clicked; the fifth shows that a row not clicked is left alone.
        List<String> urls = urls(screen).subList(0, 4);
        List<byte[]> contents = serve(urls);
        for (int i = 0; i < urls.size(); i++) {
            row(screen, i).findViewById(R.id.btn_download).performClick();
        }
        // The rows' button texts are polled until all four read 完成.
        await("downloads done", () -> {
            for (int i = 0; i < urls.size(); i++) {
                if (!text(screen, i, R.id.btn_download).equals("完成")) {
                    return false;
                }
            }
            return true;
        });
        assertSaved(urls, contents);
        assertEquals("下载", text(screen, 4, R.id.btn_download)); // not asked for
    }

    @Test
    public void limitScreenRunsAtMostThreeDownloadsAtATime() throws Exception {
        LimitActivity screen = Robolectric.buildActivity(LimitActivity.class).setup().get();
        List<String> urls = urls(screen);
        List<byte[]> contents = serve(urls);
        // With the store held, each request waits there, so the number waiting equals the number
        // of downloads running.
        store.hold();
        for (int i = 0; i < urls.size(); i++) {
            row(screen, i).findViewById(R.id.btn_download).performClick();
        }
        await("three at the store", () -> store.waiting() == 3);
        // After a pause the count is still three, so no fourth download started while three were
        // running.
        Thread.sleep(300);
        assertEquals(3, store.waiting());
        // Rows show three downloading and the other six waiting.
        await("rows shown", () -> count(screen, "下载中") == 3 && count(screen, "等待下载") == 6);

        store.release();
        // Once released, all nine rows must end as 下载完成, so the six queued downloads ran too.
        await("downloads done", () -> count(screen, "下载完成") == urls.size());
        assertSaved(urls, contents);
    }
}
