/*
 * Drives the pin lifecycle on one team session: PinTask pins a message, PinListTask and
 * PinInfoTask read it back, and UnPinTask removes it. Before every test, signIn stores a team
 * whose imAccid is me, because the pin request reads the caller's account from it. Refusals are
 * reported two ways: PinTask and UnPinTask report them as data false, while PinListTask and
 * PinInfoTask pass the server's message to onError.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrelor.im.droid.data.pojo.Pin;
import com.calrelor.im.droid.data.pojo.PinList;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** PinTask, PinListTask, PinInfoTask and UnPinTask against the stand-in, on a team session. */
@RunWith(RobolectricTestRunner.class)
public class PinTasksTest extends ApiTestSupport {

    private static final String TEAM = "team-1";

    @Before
    public void signIn() {
        // buildPinRequest reads the caller's own account from the team.
        Source.imdRepository.setTeam("{\"imAccid\":\"me\"}");
    }

    /**
     * Builds the text message body the pin carries; the list test reads hello back from it through
     * getConvert.
     */
    private static NimMsgConvert text(String text) {
        NimMsgConvert convert = new NimMsgConvert();
        convert.setType("text");
        convert.setText(text);
        convert.setAvatar("http://img.example/me.png");
        return convert;
    }

    /**
     * The same msgId pinned twice is refused, which the second test relies on.
     */
    private Boolean pin(long msgId) {
        return ok(run(new PinTask(),
                UseCaseRequestFactory.buildPinRequest("sender", "peer", TEAM, msgId, 1000L, text("hello"))));
    }

    private List<Pin> pins() {
        PinList list = ok(run(new PinListTask(), UseCaseRequestFactory.buildPinListRequest(TEAM, "peer", "me")));
        return list.getPinList();
    }

    private Boolean isPinned(long msgId) {
        return ok(run(new PinInfoTask(), UseCaseRequestFactory.buildIsPinRequest(msgId)));
    }

    private Boolean unpin(long msgId) {
        // The unpin request takes the message id as text, so 101 is sent as "101".
        return ok(run(new UnPinTask(), UseCaseRequestFactory.buildUnPinRequest(TEAM, "me", String.valueOf(msgId))));
    }

    @Test
    public void pinnedMessageIsListedUntilUnpinned() {
        assertTrue(pin(101));
        List<Pin> listed = pins();
        assertEquals(1, listed.size());
        // The list reports the pinned id as text, so 101 is compared as "101".
        assertEquals("101", listed.get(0).getPinMsgid());
        assertEquals("hello", listed.get(0).getConvert().getText());
        assertTrue(isPinned(101));

        assertTrue(unpin(101));
        assertTrue(pins().isEmpty());
        assertFalse(isPinned(101));
        // Unpinning again is refused (404); UnPinTask reports a refusal as onSuccess(false).
        assertFalse(unpin(101));
    }

    @Test
    public void pinningTwiceIsReportedAsFalse() {
        assertTrue(pin(102));
        // Refused with 409; PinTask reports refusals as onSuccess(false), by design.
        assertFalse(pin(102));
    }

    @Test
    public void refusedPinListGoesToOnErrorWithServerMessage() {
        // A chat pin list (no team) without the caller's own account is refused.
        Result<UseCaseResponse<PinList>> result =
                run(new PinListTask(), UseCaseRequestFactory.buildPinListRequest(null, "peer", null));
        // A null team and a null own account make this a chat list without imAccid, which the
        // server refuses with this message.
        assertEquals("imAccid is required", result.error);
    }

    @Test
    public void refusedPinInfoGoesToOnErrorWithServerMessage() {
        // Id 0 is treated as no id, so the server refuses with pinMsgid is required.
        Result<UseCaseResponse<Boolean>> result = run(new PinInfoTask(), UseCaseRequestFactory.buildIsPinRequest(0));
        assertEquals("pinMsgid is required", result.error);
    }
}
