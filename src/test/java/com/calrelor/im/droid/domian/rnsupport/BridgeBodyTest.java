/*
 * Calls every @ReactMethod of IMDReactBridgeModule by reflection, each with an empty map and a
 * fresh Answer. Each call must settle exactly once, and any rejection must end with " is nil".
 * Methods that throw, or settle zero or several times, are collected in unanswered, which must
 * stay empty. Every name in NEED_DATA must be among the rejected ones; other methods may also
 * reject.
 */
package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrelor.im.droid.domian.Source;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** No call the pages can make is left unanswered when it comes without a body. */
@RunWith(RobolectricTestRunner.class)
public class BridgeBodyTest extends BridgeTestSupport {

    /** The calls of the pages that need a body. */
    private static final List<String> NEED_DATA = Arrays.asList("loginSuccess", "setAppLanguage", "changeTeam",
            "saveMyInfo", "kickLoginClient", "navigationPush", "navigationSetTitle", "setInterfaceOrientation",
            "execShortcuts", "userLocalSettingsUpdate", "setDonotDisturbTime", "updateUserNotifyState",
            "updateTeamNotifyState", "alertMessage", "alertView", "alertInputView", "showHUDView",
            "copyToNativeClipboard", "getNativeClipboard", "sendMessageToSocket");

    @Test
    public void everyCallWithoutDataAnswersOnceAndThoseNeedingDataReject() throws Exception {
        Source.imdRepository.setTeam(TEAM);
        List<String> unanswered = new ArrayList<>();
        List<String> rejected = new ArrayList<>();
        // getMethods returns all public methods, inherited ones included; the annotation check
        // keeps only bridge calls.
        for (Method method : IMDReactBridgeModule.class.getMethods()) {
            if (method.getAnnotation(ReactMethod.class) == null) {
                continue;
            }
            // A new page 81 is opened for every call, so each call has an open page even when an
            // earlier call finished one.
            openPage(81);
            Answer answer = new Answer();
            try {
                // Each bridge call takes a map and the Answer as its promise; idle runs posted
                // work so that late answers are counted.
                method.invoke(bridge, Arguments.createMap(), answer);
                idle();
            } catch (InvocationTargetException e) {
                unanswered.add(method.getName() + " threw " + e.getCause());
                continue;
            }
            // settled counts how often the promise was answered; any count other than 1 is a
            // failure.
            if (answer.settled != 1) {
                unanswered.add(method.getName());
            } else if (answer.message != null) {
                assertTrue(method.getName() + ": " + answer.message, answer.message.endsWith(" is nil"));
                rejected.add(method.getName());
            }
        }
        // Comparing string forms puts the failing names into the assertion message.
        assertEquals("[]", unanswered.toString());
        assertTrue(rejected.toString(), rejected.containsAll(NEED_DATA));
    }
}
