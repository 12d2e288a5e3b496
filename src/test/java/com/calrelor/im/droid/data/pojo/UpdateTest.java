/*
 * Checks Update.parserUpdate on the code/msg/data envelope: code 0 yields the update, while a
 * non-zero code or a missing code yields null.
 */
package com.calrelor.im.droid.data.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calrelor.im.droid.presentation.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BaseEntity envelope's success rule, as the update check reads it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void successEnvelopeGivesTheUpdateAndItsServerUrls() {
        // serverUrl is itself a JSON string nested inside data, so its quotes are escaped once
        // more. Parsing it also sets Constants.UserApi, which the last assertion checks.
        String serverUrl = "{\\\"userApi\\\":\\\"http://127.0.0.1:9/user\\\",\\\"env\\\":\\\"test\\\"}";
        String json = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"versionName\":\"2.0.0\",\"isLatest\":0,"
                + "\"serverUrl\":\"" + serverUrl + "\"}}";
        Update update = Update.parserUpdate(json);
        assertNotNull(update);
        assertEquals("2.0.0", update.getVersionName());
        assertEquals("test", update.getEnv());
        assertEquals("http://127.0.0.1:9/user", Constants.UserApi);
    }

    @Test
    public void failureEnvelopeGivesNoUpdate() {
        // data is present here, so the non-zero code alone makes the result null.
        assertNull(Update.parserUpdate("{\"code\":500,\"msg\":\"refused\",\"data\":{\"versionName\":\"2.0.0\"}}"));
        assertNull(Update.parserUpdate("{\"msg\":\"no code\"}"));
    }
}
