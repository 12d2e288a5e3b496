/*
 * Runs the bookmark and knowledge-base collect tasks against the test server after signing in
 * through setTeam in the @Before step. The collect, collected, remove and nodeCollected helpers
 * each wrap one task and unwrap its successful data. The tests cover a collect, list and remove
 * cycle and a duplicate collect reported as false. They also cover a refused list surfacing the
 * server's message and a node's collect state flipping after CommonTask collects it. An
 * unregistered knowledge base is refused with a message.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.Collect;
import com.calrelor.im.droid.data.pojo.CollectList;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** CollectionTask, CollectionListTask, RmCollectionMsgTask and NodeCollectStateTask. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTasksTest extends ApiTestSupport {

    @Before
    public void signIn() {
        // The team gives buildCollectionRequest the caller's account and ApiModel its token.
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"token\":\"tok-me\"}");
    }

    /**
     * Collects a text message with body hi from peer; the id is a long here but comes back from
     * the list as a string, e.g. 201 becomes "201".
     */
    private Boolean collect(long msgId) {
        NimMsgConvert convert = new NimMsgConvert();
        convert.setType("text");
        convert.setText("hi");
        return ok(run(new CollectionTask(), UseCaseRequestFactory.buildCollectionRequest("peer", null, msgId, convert)));
    }

    private List<Collect> collected() {
        CollectList list = ok(run(new CollectionListTask(), UseCaseRequestFactory.buildCollectionListRequest()));
        return list.getCollectList();
    }

    private Boolean remove(String msgId) {
        return ok(run(new RmCollectionMsgTask(), UseCaseRequestFactory.buildRmCollectionMsgRequest(msgId)));
    }

    /**
     * The node id goes in a mutable ArrayList, with an empty list as the last argument; the result
     * is whether that node is collected in the given knowledge base.
     */
    private Boolean nodeCollected(String knowledgeBaseId, String nodeId) {
        return ok(run(new NodeCollectStateTask(), UseCaseRequestFactory.buildKMSCollectNodesStatesRequest(
                knowledgeBaseId, new ArrayList<>(Arrays.asList(nodeId)), new ArrayList<>())));
    }

    @Test
    public void collectedMessageIsListedUntilRemoved() {
        assertTrue(collect(201));
        List<Collect> listed = collected();
        assertEquals(1, listed.size());
        assertEquals("201", listed.get(0).getBookmarkMsgid());
        assertEquals("hi", listed.get(0).getConvert().getText());

        assertTrue(remove("201"));
        // After removal the list is empty rather than refused, so collected still succeeds.
        assertTrue(collected().isEmpty());
        // Removing again is refused (404); RmCollectionMsgTask reports it as onSuccess(false).
        assertFalse(remove("201"));
    }

    @Test
    public void collectingTwiceIsReportedAsFalse() {
        assertTrue(collect(202));
        // The second collect of the same id is refused by the server, so the same helper returns
        // false instead of failing.
        assertFalse(collect(202)); // 409, reported as onSuccess(false)
    }

    @Test
    public void refusedCollectionListGoesToOnErrorWithServerMessage() {
        // The list itself is never refused by the stand-in, so ask an endpoint it does not know.
        UseCaseRequest<Map<String, Object>> request = UseCaseRequestFactory.buildCollectionListRequest();
        // setUrl replaces the URL the factory built, so the task reaches a path the server does
        // not know while keeping the rest of the request.
        request.setUrl(server.url() + "/user/collect/gone");
        Result<UseCaseResponse<CollectList>> result = run(new CollectionListTask(), request);
        assertEquals("no such endpoint: /user/collect/gone", result.error);
    }

    @Test
    public void nodeCollectStateFollowsCollecting() {
        // The knowledge base must be registered before its nodes can be queried; an empty info
        // object is enough.
        server.putKnowledgeBase("kb-1", new JSONObject());
        assertFalse(nodeCollected("kb-1", "node-1"));
        // CommonTask with the collect-nodes request marks node-1 collected; ok only asserts that
        // it succeeded.
        ok(run(new CommonTask(), UseCaseRequestFactory.buildKMSCollectNodesRequest(
                new ArrayList<>(Arrays.asList("node-1")))));
        assertTrue(nodeCollected("kb-1", "node-1"));
    }

    @Test
    public void refusedNodeCollectStateGoesToOnErrorWithServerMessage() {
        // kb-x is never registered, so the state query is refused instead of answering false.
        Result<UseCaseResponse<Boolean>> result = run(new NodeCollectStateTask(),
                UseCaseRequestFactory.buildKMSCollectNodesStatesRequest(
                        "kb-x", new ArrayList<>(Arrays.asList("node-1")), new ArrayList<>()));
        assertEquals("unknown knowledge base: kb-x", result.error);
    }
}
