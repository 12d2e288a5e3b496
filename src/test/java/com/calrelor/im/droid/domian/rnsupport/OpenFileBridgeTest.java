/*
 * Checks how the bridge's file-opening calls choose a screen from the file's type. PDFs go to
 * PDFViewerActivity, office documents to AgentWebActivity with an office URL, and other files, as
 * well as URLs, to FileDownloadActivity. Each test reads the intent the RN page started and, where
 * it matters, builds the target activity from that intent to check what it shows or does.
 */
package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.im.droid.domian.FileTransfer.FileStoreTestSupport;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AesUtils;
import com.netease.nim.demo.session.activity.FileDownloadActivity;
import com.netease.nim.demo.session.activity.PDFViewerActivity;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opening files from React: PDFs in the app's viewer, office files in the web office viewer, other
 * files and URLs through the download screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileBridgeTest extends FileStoreTestSupport {

    /**
     * Pairs alternate keys and values; a non-String key throws ClassCastException, and an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> data(Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Takes the next intent started from the page and fails at once if there is none, so each call
     * consumes exactly one started screen.
     */
    private static Intent next(RnActivity page) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    @Test
    public void openPdfWithPathShowsItInTheViewer() throws Exception {
        RnActivity page = openReactPage();
        // The bytes are a minimal PDF header and trailer, enough for the file to count as a PDF.
        File pdf = localFile("guide.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        JsPromise promise = new JsPromise();
        bridge().openPDFWithPath(body(data("path", pdf.getPath(), "fileName", "guide.pdf",
                "showCloseButton", false, "period", 0.0)), promise);
        Intent intent = next(page);
        assertEquals(PDFViewerActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the viewer from the started intent so the title shown can be checked against
        // fileName.
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        assertEquals("guide.pdf", ((TextView) viewer.findViewById(com.faceunity.R.id.title)).getText().toString());
    }

    @Test
    public void officeFilesOpenInTheOfficeViewerOthersInTheDownloadScreen() {
        RnActivity page = openReactPage();
        bridge().openOfficeAttachment(body(data("relationFileId", "file-9", "fileName", "plan.docx")), new JsPromise());
        Intent office = next(page);
        assertEquals(AgentWebActivity.class.getName(), office.getComponent().getClassName());
        // The URL is passed as the failure message so a mismatch shows it; fileid is empty here
        // and the token is the signed-in user's.
        assertTrue(office.getStringExtra(AgentWebActivity.URL_KEY),
                office.getStringExtra(AgentWebActivity.URL_KEY).contains("/mobile/office/index.html?fileid=&token=tok-me"));
        // relationFileId is expected as the last query parameter.
        assertTrue(office.getStringExtra(AgentWebActivity.URL_KEY).endsWith("&relationFileId=file-9"));

        // The upper-case ".XLSX" extension still opens in the office viewer.
        bridge().openKnowledgeFile(body(data("fileId", "file-3", "fileName", "Sheet.XLSX",
                "knowledgeBaseId", "kb-1", "knowledgeBaseFileId", "node-1")), new JsPromise());
        assertTrue(next(page).getStringExtra(AgentWebActivity.URL_KEY)
                .contains("fileid=file-3&token=tok-me"));

        bridge().openSpaceFile(body(data("fileId", "file-4", "fileName", "photo.jpg")), new JsPromise());
        Intent other = next(page);
        // A .jpg is not an office file, so it goes to the download screen with its fileId.
        assertEquals(FileDownloadActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("file-4", other.getStringExtra("fileId"));
    }

    @Test
    public void fileFromUrlIsDownloadedThenOpensAsItsType() throws Exception {
        RnActivity page = openReactPage();
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        // The key "docs/manual.pdf" under "standin" is the path that the URL below serves.
        store.put("standin", "docs/manual.pdf", pdf);
        String url = store.url() + "/standin/docs/manual.pdf";
        bridge().openFileFromURL(body(data("fileName", "manual.pdf", "url", url)), new JsPromise());
        Intent intent = next(page);
        assertEquals(FileDownloadActivity.class.getName(), intent.getComponent().getClassName());

        FileDownloadActivity screen = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        // The download is expected under the MD5 of the URL in the file storage directory.
        File kept = new File(StorageUtil.getWritePath(AesUtils.getMd5(url), StorageType.TYPE_FILE));
        await("download", kept::isFile);
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Relies on the layout: the last child of the content root is the button tapped here.
        root.getChildAt(root.getChildCount() - 1).performClick(); // "open"
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's path must point at the downloaded copy, the same length as the served
        // bytes.
        assertEquals(pdf.length, new File(viewer.getStringExtra("path")).length());
    }
}
