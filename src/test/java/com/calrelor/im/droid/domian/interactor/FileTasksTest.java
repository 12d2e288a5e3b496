/*
 * Chains the file tasks through one uploaded file. FileTransferConfigTask registers a file by name
 * and returns an OssConfig whose file id the other tasks take. Those tasks cover download
 * parameters, the download URL, the ETag, thumbnails, URL registration, STS credentials, file
 * authorization, public-link approval and knowledge-base links. Refusals take three shapes,
 * depending on the task: onError with the server's message, onError with an empty string, or
 * onSuccess(false). The refusal helper asserts that no response was set and returns the error. The
 * list helper builds the mutable id lists the factory methods take.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.STS;
import com.calrelor.im.droid.domian.oss.OssConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file tasks, chained: FileTransferConfigTask registers the file the others read by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest extends ApiTestSupport {

    /**
     * A refused task must leave response null; the returned error can be an empty string for tasks
     * that drop the server's reason.
     */
    private static String refusal(Result<?> result) {
        assertNull(result.response);
        return result.error;
    }

    private static ArrayList<String> list(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Each call registers a fresh file on the server, so tests do not share ids.
     */
    private OssConfig upload(String name) {
        return ok(run(new FileTransferConfigTask(), UseCaseRequestFactory.buildUploadFileParamsRequest(name, 1, null)));
    }

    @Test
    public void uploadedFileIsReadBackByItsId() {
        OssConfig up = upload("report.pdf");
        String id = up.getFileId();
        assertEquals("report.pdf", up.getFileName());
        assertEquals(up.getFullName(), up.getObjectKey()); // the task copies fullName to objectKey

        // Download parameters looked up by id must point at the same object key as the upload,
        // with the server itself as the endpoint.
        OssConfig down = ok(run(new OssConfigTask(), UseCaseRequestFactory.buildOssDownloadParamsRequest(id)));
        assertEquals(up.getObjectKey(), down.getObjectKey());
        assertEquals(server.url(), down.getOssEndPoint());
        // The access key must differ from the literal placeholder, so a config whose key was never
        // filled in fails.
        assertNotEquals("<yourAccessKeyId>", down.getOssAccessKeyId());
        assertNotNull(down.getSecurityToken());

        // The download URL for the id must equal the fullUrl returned at upload.
        assertEquals(up.getFullUrl(),
                ok(run(new GetDownloadURLTask(), UseCaseRequestFactory.buildOssDownloadParamsRequest(id, null))));
        // The ETag must be exactly 32 lowercase hex characters.
        assertTrue(ok(run(new ETagTask(), UseCaseRequestFactory.buildGetFileETagParamsRequest(id)))
                .matches("[0-9a-f]{32}"));
        // The thumbnail reply is a JSON array with an entry per requested id, each naming its
        // fileId.
        JSONArray thumbs = ok(run(new getThumbnailPathTask(), UseCaseRequestFactory.buildThumbnailPathRequest(list(id))));
        assertEquals(id, thumbs.getJSONObject(0).getString("fileId"));
        // UrlTask reports registering the file's URL for message msg-1 as true.
        assertTrue(ok(run(new UrlTask(),
                UseCaseRequestFactory.buildFileUrlRequest("msg-1", "peer", 1, up.getFullUrl(), id))));
    }

    @Test
    public void unknownFileIsRefusedWithServerMessage() {
        // Four of the lookups share this refusal message for an unknown id; UrlTask, below, has
        // its own.
        String msg = "unknown file: nope";
        assertEquals(msg, refusal(run(new OssConfigTask(), UseCaseRequestFactory.buildOssDownloadParamsRequest("nope"))));
        assertEquals(msg, refusal(run(new GetDownloadURLTask(),
                UseCaseRequestFactory.buildOssDownloadParamsRequest("nope", null))));
        assertEquals(msg, refusal(run(new ETagTask(), UseCaseRequestFactory.buildGetFileETagParamsRequest("nope"))));
        assertEquals(msg, refusal(run(new getThumbnailPathTask(),
                UseCaseRequestFactory.buildThumbnailPathRequest(list("nope")))));
        assertEquals("unknown file link: nope", refusal(run(new UrlTask(),
                UseCaseRequestFactory.buildFileUrlRequest("msg-1", "peer", 1, "http://files.example/x", "nope"))));
    }

    @Test
    public void refusedUploadGoesToOnErrorWithServerMessage() {
        // An empty file name is refused before any file is registered.
        assertEquals("fileName is required", refusal(run(new FileTransferConfigTask(),
                UseCaseRequestFactory.buildUploadFileParamsRequest("", 1, null))));
    }

    @Test
    public void stsHandsOutCredentialsForTheObjectKey() {
        OssConfig config = upload("photo.jpg");
        // The user token is what the server needs to grant credentials; the next test leaves it
        // unset.
        config.setUserToken("tok-me");
        STS sts = ok(run(new STSTask(), UseCaseRequestFactory.buildSTSRequest(config)));
        assertNotNull(sts.getAccessKeyId());
        assertNotNull(sts.getAccessKeySecret());
        assertNotNull(sts.getSecurityToken());
    }

    @Test
    public void refusedStsGoesToOnErrorWithoutMessage() {
        OssConfig config = upload("photo.jpg"); // no user token: refused with 400
        // STSTask drops the server's reason and reports onError("").
        assertEquals("", refusal(run(new STSTask(), UseCaseRequestFactory.buildSTSRequest(config))));
    }

    @Test
    public void fileAuthSetIsReadBack() {
        String id = upload("plan.doc").getFileId();
        // Before any set call the file's mode reads back as 1. After FileAuthSetTask sets mode 2
        // for team-1, it reads back as 2.
        assertEquals(Integer.valueOf(1),
                ok(run(new FileAuthGetTask(), UseCaseRequestFactory.buildGetFileAuthRequest(id, "team-1", 3))));
        assertTrue(ok(run(new FileAuthSetTask(), UseCaseRequestFactory.buildSetFileAuthRequest(id, "team-1", 2, 3))));
        assertEquals(Integer.valueOf(2),
                ok(run(new FileAuthGetTask(), UseCaseRequestFactory.buildGetFileAuthRequest(id, "team-1", 3))));
    }

    @Test
    public void refusedFileAuthGetGoesToOnErrorWithoutMessage() {
        // No session: refused with 400; FileAuthGetTask reports onError("").
        assertEquals("", refusal(run(new FileAuthGetTask(),
                UseCaseRequestFactory.buildGetFileAuthRequest("file-x", null, 3))));
    }

    @Test
    public void refusedFileAuthSetIsReportedAsFalse() {
        // Mode 3 is neither read-only nor can-edit: refused with 400, reported as onSuccess(false).
        assertFalse(ok(run(new FileAuthSetTask(), UseCaseRequestFactory.buildSetFileAuthRequest("file-x", "team-1", 3, 3))));
    }

    @Test
    public void pubLinkRequestIsDecidedOnce() {
        // Public-link status reads 0 before any decision and 1 after verifying with 1. A second
        // verification of the same file and member is refused.
        String id = upload("deck.ppt").getFileId();
        assertEquals(Integer.valueOf(0), ok(run(new GetPubLinkAuthStatusTask(),
                UseCaseRequestFactory.buildGetPubLinkStatusRequest(id, "m-1"))));
        assertTrue(ok(run(new VerifyPubLinkAuthTask(),
                UseCaseRequestFactory.buildVerifyPubLinkStatusRequest(id, "m-1", 1))));
        assertEquals(Integer.valueOf(1), ok(run(new GetPubLinkAuthStatusTask(),
                UseCaseRequestFactory.buildGetPubLinkStatusRequest(id, "m-1"))));
        // Deciding again is refused (409); VerifyPubLinkAuthTask reports it as onSuccess(false).
        assertFalse(ok(run(new VerifyPubLinkAuthTask(),
                UseCaseRequestFactory.buildVerifyPubLinkStatusRequest(id, "m-1", 3))));
    }

    @Test
    public void refusedPubLinkStatusGoesToOnErrorWithServerMessage() {
        // A null team member id is refused with the server's own message.
        assertEquals("teamMemberId is required", refusal(run(new GetPubLinkAuthStatusTask(),
                UseCaseRequestFactory.buildGetPubLinkStatusRequest("file-x", null))));
    }

    @Test
    public void kmsLinkResolvesAKnowledgeBase() {
        JSONObject info = new JSONObject();
        info.put("knowledgeBaseName", "Docs");
        info.put("shortUrl", "s-1");
        // The knowledge base is registered under short URL s-1, which KMSLinkTask resolves back to
        // its id and name.
        server.putKnowledgeBase("kb-1", info);
        JSONObject kb = ok(run(new KMSLinkTask(), UseCaseRequestFactory.buildKMSLinkMsgInfoRequest("s-1", null)));
        assertEquals("kb-1", kb.getString("knowledgeBaseId"));
        assertEquals("Docs", kb.getString("knowledgeBaseName"));
    }

    @Test
    public void refusedKmsLinkGoesToOnErrorWithServerMessage() {
        // A short URL no knowledge base was registered under is refused with the server's message.
        assertEquals("no knowledge base for this link", refusal(run(new KMSLinkTask(),
                UseCaseRequestFactory.buildKMSLinkMsgInfoRequest("s-unknown", null))));
    }
}
