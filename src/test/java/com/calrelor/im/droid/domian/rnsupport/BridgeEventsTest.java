/*
 * Checks that things happening in the app reach the pages as bridge events. A page's appearing and
 * disappearing carry its entry point, and IM team and member changes carry the team id. A cloud
 * file already in the cache is reported as downloaded. lastEvent reads the latest event of a name,
 * and awaitEvent waits for one sent asynchronously.
 */
package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** What happens in the app is told to the pages as events. */
@RunWith(RobolectricTestRunner.class)
public class BridgeEventsTest extends BridgeTestSupport {

    @Test
    public void pagesAreToldWhenTheyAppearAndDisappear() {
        Bundle options = new Bundle();
        options.putInt("entrypoint", 201);
        // The entry point goes in the launchOptions bundle; setup brings the page up, which sends
        // IMDViewWillAppear, and pause sends IMDViewWillDisappear.
        ActivityController<RnActivity> page = Robolectric.buildActivity(RnActivity.class,
                new Intent(App.getInstance(), RnActivity.class).putExtra("launchOptions", options)).setup();
        assertEquals(201, lastEvent("IMDViewWillAppear").getInt("entrypoint"));
        page.pause();
        assertEquals(201, lastEvent("IMDViewWillDisappear").getInt("entrypoint"));
    }

    @Test
    public void teamAndMemberChangesInImAreTold() {
        signIn();
        NimCloud.registerAccount("bob", "t", "Bob");
        // bob owns the new team; adding me changes the members, which is told as
        // EventTeamMemberChanged.
        String teamId = NimCloud.createTeam("Ops", "bob");
        NimCloud.addTeamMember(teamId, "me");
        assertEquals(teamId, lastEvent("EventTeamMemberChanged").getString("teamId"));

        NimCloud.editTeam(teamId).name("Ops 2");
        assertEquals(teamId, lastEvent("EventTeamInfoChanged").getString("teamId"));
    }

    @Test
    public void cachedCloudFileIsToldAsDownloaded() throws Exception {
        // The cache name is the object key without its slash (space/a.txt becomes spacea.txt);
        // since the file exists, fileCache reports it as finished with its file URI.
        File cached = new File(App.getInstance().getCacheDir(), "spacea.txt");
        assertTrue(cached.createNewFile());

        call(bridge::fileCache, map("objectKey", "space/a.txt", "fileName", "a.txt", "urlPath", server.url() + "/a.txt"));
        ReadableMap done = awaitEvent("EventCloudDownloadFinish");
        assertTrue(done.getBoolean("success"));
        assertEquals("file://" + cached.getAbsolutePath(), done.getString("filePath"));
    }
}
