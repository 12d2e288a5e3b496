/*
 * Exercises four use-case tasks against the server: forwarding a message, sending video to a
 * meeting, fetching an exam paper, and adding, listing and removing top-session marks through
 * CommonTask. Each helper builds a request with UseCaseRequestFactory, passes it to the inherited
 * run, and unwraps the returned data with ok. Tests that expect a refusal read result.error
 * instead. The top-session test depends on order: the team must be in the repository before the
 * add request is built, and the list is read between the add and the remove.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.Meeting;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.entity.BaseEntity;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** ForwardMsgTask, TransmitVideoTask, ExamPaperTask and CommonTask (the top-session marks). */
@RunWith(RobolectricTestRunner.class)
public class MessageTasksTest extends ApiTestSupport {

    /**
     * JSON text with a type and a text field, used as the body of every forward call.
     */
    private static final String MSG = "{\"type\":\"text\",\"text\":\"hi\"}";

    /**
     * A refused forward still arrives as data false, not as an error, so callers get a plain
     * Boolean either way.
     */
    private Boolean forward(String[] accounts, String[] groups) {
        return ok(run(new ForwardMsgTask(), UseCaseRequestFactory.buildForwardMsgRequest(MSG, accounts, groups)));
    }

    /**
     * The one-account list is copied into a java.util.ArrayList because Arrays.asList returns a
     * different List type.
     */
    private Boolean transmit(String channelId) {
        return ok(run(new TransmitVideoTask(),
                UseCaseRequestFactory.buildMeetingTransmitRequest(channelId, new ArrayList<>(Arrays.asList("a1")))));
    }

    private JSONObject common(UseCaseRequest<Map<String, Object>> request) {
        return ok(run(new CommonTask(), request));
    }

    @Test
    public void forwardWithoutReceiversIsReportedAsFalse() {
        assertFalse(forward(new String[0], new String[0])); // 400, reported as onSuccess(false)
    }

    @Test
    public void videoIsTransmittedToACreatedMeeting() {
        // The meeting is created first so its channel id is one the server knows, unlike the
        // channel in the next test.
        Meeting meeting = ok(run(new MeetingCreateTask(), UseCaseRequestFactory.buildMeetingCreateRequest("Call")));
        assertTrue(transmit(meeting.getChannelId()));
    }

    @Test
    public void transmitToUnknownChannelIsReportedAsFalse() {
        assertFalse(transmit("channel-unknown")); // 404, reported as onSuccess(false)
    }

    @Test
    public void examPaperHandsOnTheEnvelope() {
        JSONObject answer = new JSONObject();
        answer.put("score", 90);
        server.putExamAnswer("exam-1", answer);
        // ExamPaperTask passes on the whole envelope, so success and data are checked on the
        // BaseEntity itself; the data is the JSONObject stored for exam-1, which brings score 90
        // back.
        BaseEntity entity = ok(run(new ExamPaperTask(), UseCaseRequestFactory.buildGetExamPaperRequest("exam-1")));
        assertTrue(entity.isSuccessful());
        assertEquals(90, ((JSONObject) entity.getData()).getIntValue("score"));
    }

    @Test
    public void refusedExamPaperArrivesAsUnsuccessfulEnvelope() {
        // ExamPaperTask hands every parsed envelope to onSuccess; the caller checks it.
        BaseEntity entity = ok(run(new ExamPaperTask(), UseCaseRequestFactory.buildGetExamPaperRequest("exam-2")));
        // No answer was stored for exam-2, so the envelope is unsuccessful and carries the
        // server's message.
        assertFalse(entity.isSuccessful());
        assertEquals("unknown exam: exam-2", entity.getMsg());
    }

    @Test
    public void topSessionIsListedUntilRemoved() {
        Source.imdRepository.setTeam("{\"imAccid\":\"me\"}"); // buildAddTopSessionsRequest reads it
        assertEquals("peer", common(UseCaseRequestFactory.buildAddTopSessionsRequest("peer", null))
                .getString("imAccidMark"));
        // One add leaves exactly one mark; after the remove, the same get request returns an empty
        // list.
        assertEquals(1, common(UseCaseRequestFactory.buildGetTopSessionsRequest()).getJSONArray("chatmarkList").size());
        common(UseCaseRequestFactory.buildRemoveTopSessionsRequest("peer", null));
        assertTrue(common(UseCaseRequestFactory.buildGetTopSessionsRequest()).getJSONArray("chatmarkList").isEmpty());
    }

    @Test
    public void refusedCommonTaskGoesToOnErrorWithServerMessage() {
        // No mark was added in this test, so removing peer is refused; CommonTask sends the
        // server's text to onError, unlike the tasks that report false.
        Result<UseCaseResponse<JSONObject>> result =
                run(new CommonTask(), UseCaseRequestFactory.buildRemoveTopSessionsRequest("peer", null));
        assertEquals("session is not marked", result.error);
    }
}
