/*
 * Creates a meeting and then controls its channel by the name the server assigned. The control
 * helper sends mute with 1 and a1 to a channel and returns the Boolean the task reported. Refusals
 * differ by task: an empty theme reaches onError with the server's message, while an unknown
 * channel comes back as onSuccess(false).
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calrelor.im.droid.data.pojo.Meeting;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MeetingCreateTask and MeetingControlTask. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTasksTest extends ApiTestSupport {

    private Boolean control(String channelName) {
        return ok(run(new MeetingControlTask(),
                UseCaseRequestFactory.buildMeetingControlRequest(channelName, 1, "mute", "a1")));
    }

    @Test
    public void createdMeetingCanBeControlled() {
        // The server assigns both the channel id and the channel name; the name is what control
        // uses.
        Meeting meeting = ok(run(new MeetingCreateTask(), UseCaseRequestFactory.buildMeetingCreateRequest("Weekly")));
        assertNotNull(meeting.getChannelId());
        assertNotNull(meeting.getChannelName());
        assertTrue(control(meeting.getChannelName()));
    }

    @Test
    public void refusedMeetingCreateGoesToOnErrorWithServerMessage() {
        // An empty theme is refused, and MeetingCreateTask passes the server's message to onError.
        Result<UseCaseResponse<Meeting>> result =
                run(new MeetingCreateTask(), UseCaseRequestFactory.buildMeetingCreateRequest(""));
        assertEquals("theme is required", result.error);
    }

    @Test
    public void controlOfUnknownChannelIsReportedAsFalse() {
        // Refused with 404; MeetingControlTask reports refusals as onSuccess(false).
        assertFalse(control("room-unknown"));
    }
}
