/*
 * Checks the request layer that every API call goes through. Each test sends through ApiModel's
 * singleton to the ApiServer inherited from ApiTestSupport, then reads back what that server
 * recorded for the path. The tests cover the token, version and lang headers, POST versus GET
 * depending on whether JSON data is given, a non-HTTP URL, and the two setFileAuth bodies that
 * UseCaseRequestFactory builds and FileAuthSetTask sends. Setting a language also moves the JVM
 * default locale, so the locale captured for the test is restored afterwards.
 */
package com.calrelor.im.droid.data.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.ApiTestSupport;
import com.calrelor.im.droid.domian.interactor.FileAuthSetTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.repository.IMDRepository.LanguageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;

/** What every call rests on: ApiModel's headers, ApiPackage's request shape, factory bodies. */
@RunWith(RobolectricTestRunner.class)
public class ApiModelTest extends ApiTestSupport {

    /**
     * JUnit builds a new instance for each test method, so this holds the locale that test started
     * with, and reset puts it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void reset() {
        Locale.setDefault(locale); // setLanguageType changes the JVM's default locale
    }

    /**
     * Records only that some outcome arrived. The field is volatile because OkHttp may run
     * callbacks on another thread than the test's.
     */
    private static final class Recorder implements Callback {
        volatile boolean called;

        @Override
        public void onFailure(Call call, IOException e) {
            called = true;
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Closing releases the connection; the body is never read because the tests inspect
            // the server's recorded request instead.
            response.close();
            called = true;
        }
    }

    /** Sends through ApiModel (newCall blocks until the answer) and returns what the server got. */
    private RecordedRequest send(String path, String json) {
        Recorder recorder = new Recorder();
        // A null json gives the GET and a non-null one the JSON POST, as
        // dataIsPostedAsJsonAndNoDataMakesAGet shows.
        ApiModel.getInstance().newCall(new ApiPackage(server.url() + path, "test", json).jsonBuilder(), recorder);
        assertTrue(recorder.called);
        // Looked up by path, so a test that hits the same path twice reads the later request each
        // time.
        return server.lastRequest(path);
    }

    private static JSONObject body(RecordedRequest request) {
        // Cloning the recorded buffer leaves the original unread, so the same request can be
        // parsed more than once.
        return JSON.parseObject(request.getBody().clone().readUtf8());
    }

    @Test
    public void tokenHeaderIsSentOnlyWhenApiModelHasAToken() {
        // Clearing first keeps a token left on the singleton by another test from showing up here.
        ApiModel.getInstance().setToken(null);
        assertNull(send("/user/heart", null).getHeader("token"));
        ApiModel.getInstance().setToken("tok-1");
        assertEquals("tok-1", send("/user/heart", null).getHeader("token"));
    }

    @Test
    public void versionHeaderIsTheAppVersionName() {
        assertEquals("1.0.0", send("/user/heart", null).getHeader("version")); // AndroidManifest versionName
    }

    @Test
    public void langHeaderFollowsTheRepositoryLanguage() {
        // The expected values show the header built from the language code, with a zh_ prefix for
        // the non-English ones: cn becomes zh_cn and tw becomes zh_tw, while en stays en.
        assertEquals("en", send("/user/heart", null).getHeader("lang")); // nothing chosen yet
        Source.imdRepository.setLanguageType(LanguageType.CHINESE);
        assertEquals("zh_cn", send("/user/heart", null).getHeader("lang"));
        Source.imdRepository.setLanguageType(LanguageType.THAILAND); // code "tw"
        assertEquals("zh_tw", send("/user/heart", null).getHeader("lang"));
        Source.imdRepository.setLanguageType(LanguageType.ENGLISH);
        assertEquals("en", send("/user/heart", null).getHeader("lang"));
    }

    @Test
    public void dataIsPostedAsJsonAndNoDataMakesAGet() {
        RecordedRequest post = send("/user/team_info", "{\"a\":1}");
        assertEquals("POST", post.getMethod());
        // startsWith allows a charset parameter after the media type.
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(1, body(post).getIntValue("a"));
        assertEquals("GET", send("/user/team_info", null).getMethod());
    }

    @Test
    public void nonHttpUrlCallsNeitherCallback() {
        Recorder recorder = new Recorder();
        // The assertion requires that neither onFailure nor onResponse runs for an ftp URL, so
        // newCall ends without reporting anything.
        ApiModel.getInstance().newCall(new ApiPackage("ftp://127.0.0.1/user/heart", "test", "{}").jsonBuilder(), recorder);
        assertFalse(recorder.called);
    }

    @Test
    public void setFileAuthOverloadsSendDifferentBodiesToDifferentEndpoints() {
        // In the six-argument overload, peer becomes receiverId, 2 becomes changeAuth and 1
        // becomes receiverType; no isCloudFile key is sent.
        run(new FileAuthSetTask(), UseCaseRequestFactory.buildSetFileAuthRequest("f1", "msg-1", "peer", "http://x", 2, 1));
        JSONObject parse = body(server.lastRequest("/file/parse/file/url"));
        assertEquals(2, parse.getIntValue("changeAuth"));
        assertEquals("peer", parse.getString("receiverId"));
        assertEquals(1, parse.getIntValue("receiverType"));
        assertFalse(parse.containsKey("isCloudFile"));

        // The four-argument overload posts elsewhere: team-1 becomes id, 2 modeType and 3 type,
        // and the other body's changeAuth is absent.
        run(new FileAuthSetTask(), UseCaseRequestFactory.buildSetFileAuthRequest("f1", "team-1", 2, 3));
        JSONObject session = body(server.lastRequest("/file/update/session/auth"));
        assertEquals("team-1", session.getString("id"));
        assertEquals(2, session.getIntValue("modeType"));
        assertEquals(3, session.getIntValue("type"));
        assertFalse(session.containsKey("changeAuth"));
    }
}
