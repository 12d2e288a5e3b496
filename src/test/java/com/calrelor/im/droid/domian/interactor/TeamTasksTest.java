/*
 * Tests TeamInfoTask and MemberIdsTask. Before each test the repository holds a team named Acme
 * for account me. TeamInfoTask gets the watermark from the server, sets it on that stored team,
 * saves it and returns it, so every other team field comes from the repository, not from the
 * server. MemberIdsTask maps account ids to member JSON texts and leaves out ids the server does
 * not know.
 */
package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** TeamInfoTask and MemberIdsTask. */
@RunWith(RobolectricTestRunner.class)
public class TeamTasksTest extends ApiTestSupport {

    @Before
    public void signIn() {
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"teamName\":\"Acme\"}");
    }

    @Test
    public void teamInfoPutsWatermarkOnTheSavedTeam() {
        // The server will answer team_info with watermark 2, which the task must put on both the
        // returned team and the stored team.
        server.setWatermark(2);
        Team team = ok(run(new TeamInfoTask(), UseCaseRequestFactory.buildGetTeamInfoRequest()));
        assertEquals(Integer.valueOf(2), team.getDefaultWatermark());
        assertEquals("Acme", team.getTeamName()); // the rest is the team the repository holds
        assertEquals(Integer.valueOf(2), Source.imdRepository.getTeam().getDefaultWatermark());
    }

    @Test
    public void refusedTeamInfoGoesToOnErrorWithServerMessage() {
        // /user/team_info is never refused by the stand-in, so ask an endpoint it does not know.
        UseCaseRequest<Map<String, Object>> request = UseCaseRequestFactory.buildGetTeamInfoRequest();
        // Changing the URL after the factory has built the request points the same task at a path
        // the server rejects, so the error branch can be reached.
        request.setUrl(server.url() + "/user/team_gone");
        Result<UseCaseResponse<Team>> result = run(new TeamInfoTask(), request);
        assertEquals("no such endpoint: /user/team_gone", result.error);
    }

    @Test
    public void memberIdsMapsKnownAccountsToMembers() {
        server.addMember("a1", "m1", "Ann");
        // Only a1 of the two ids was added as a member, so exactly one entry comes back.
        ArrayList<String> members = ok(run(new MemberIdsTask(),
                UseCaseRequestFactory.buildGetMemberIdsRequest(new ArrayList<>(Arrays.asList("a1", "nobody")))));
        assertEquals(1, members.size());
        // Each entry is the member's JSON text, which the callers parse for teamMemberId.
        assertEquals("m1", JSON.parseObject(members.get(0)).getString("teamMemberId"));
    }

    @Test
    public void refusedMemberIdsGoesToOnErrorWithServerMessage() {
        Result<UseCaseResponse<ArrayList<String>>> result = run(new MemberIdsTask(),
                UseCaseRequestFactory.buildGetMemberIdsRequest(new ArrayList<>()));
        // An empty account list is refused, and its message reaches onError.
        assertEquals("imAccids must be a non-empty list", result.error);
    }
}
