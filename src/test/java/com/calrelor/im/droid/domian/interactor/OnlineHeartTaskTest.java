/*
 * Checks that OnlineHeartTask turns the server's answer into a Boolean: true when the shared
 * ApiModel singleton holds a token, false when the token is null. Both outcomes come through
 * onSuccess, so result.error stays null either way. The token is global state, so each test sets
 * it before the beat.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineHeartTaskTest extends ApiTestSupport {

    private Result<UseCaseResponse<Boolean>> beat() {
        return run(new OnlineHeartTask(), UseCaseRequestFactory.buildOnlineHeartRequest());
    }

    @Test
    public void beatWithTokenIsAccepted() {
        ApiModel.getInstance().setToken("tok-me");
        Result<UseCaseResponse<Boolean>> result = beat();
        assertNull(result.error);
        assertTrue(result.response.getData());
    }

    @Test
    public void beatWithoutTokenIsReportedAsFalse() {
        ApiModel.getInstance().setToken(null);
        Result<UseCaseResponse<Boolean>> result = beat();
        // Refused with 401 "not signed in"; the task reports it as onSuccess(false), not onError.
        assertNull(result.error);
        assertFalse(result.response.getData());
    }
}
