/*
 * Checks that CheckForUpdatesTask, starting from Constants.AssetApi alone, reports whether the app
 * is up to date and fills in the other API bases and the websocket from the server's reply. The
 * check helper runs the task with the factory's update request. The first test blanks the other
 * bases, starts a React context so the emitted basic-info event can be read back, then raises the
 * server's latest version and sets an environment before checking again. The second test points
 * AssetApi at an unknown path to reach onError.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEnum;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check: the app finds the API stand-in at Constants.AssetApi and learns the rest from it. */
@RunWith(RobolectricTestRunner.class)
public class CheckForUpdatesTaskTest extends ApiTestSupport {

    private Result<UseCaseResponse<Update>> check() {
        return run(new CheckForUpdatesTask(), UseCaseRequestFactory.buildUpdateRequest());
    }

    @Test
    public void updateCheckTellsLatestFromOutOfDateAndSetsTheApiUrls() {
        // ApiTestSupport already set these to the server URL, so blanking them first means the
        // equality checks below only pass if the task wrote them.
        Constants.UserApi = Constants.CalApi = Constants.SpaceApi = Constants.GApi = Constants.websocket = "";
        ReactInstanceManager rn = App.getInstance().getReactNativeHost().getReactInstanceManager();
        // A React context has to exist for EventApiBasicInfoChanged to be emitted into it and then
        // read back through getCurrentReactContext.
        rn.createReactContextInBackground();

        assertEquals(1, ok(check()).getIsLatest()); // the stand-in holds no newer version than 1.0.0
        for (String api : new String[] {Constants.UserApi, Constants.CalApi, Constants.SpaceApi, Constants.GApi}) {
            assertEquals(server.url(), api);
        }
        assertEquals(server.wsUrl(), Constants.websocket);
        ReactContext.EmittedEvent event = rn.getCurrentReactContext().getEmittedEvents().stream()
                .filter(e -> e.getName().equals(IMDReactBridgeEnum.EventApiBasicInfoChanged.name())).findFirst().get();
        assertEquals(server.url(), ((ReadableMap) event.getParams()).getMap("serverUrls").getString("userApi"));

        // A two-digit minor part: the second check must treat 1.10.0 as newer than 1.0.0, giving
        // isLatest 0.
        server.setLatestVersion("1.10.0");
        Source.imdRepository.setAPIEnvironment("dev@test"); // the developer settings' choice is sent as env
        Update update = ok(check());
        assertEquals(0, update.getIsLatest());
        assertEquals("1.10.0", update.getVersionName());
        assertEquals("dev@test", Constants.env);
        // assertSame requires the repository to keep the very Update object that was delivered to
        // the callback, not a copy.
        assertSame(update, Source.imdRepository.getUpdate());
    }

    @Test
    public void refusedUpdateCheckGoesToOnErrorWithServerMessage() {
        // Appending /gone makes every path under it unknown to the server, whose refusal message
        // names the full path, e.g. /gone/version/info.
        Constants.AssetApi = server.url() + "/gone";
        assertEquals("no such endpoint: /gone/version/info", check().error);
    }
}
