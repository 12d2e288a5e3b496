package com.calrelor.im.droid.domian.FileTransfer;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Cloud drive tab's page runs in the main screen, which uploads what it picks as a pushed page
 * does. A class of its own: the picker's result listener is registered once a process, on the
 * first React context (IMDReactBridgeHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveTabTest extends FileStoreTestSupport {

    @Test
    public void cloudDriveTabUploadsThroughOssThenS3() throws Exception {
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"token\":\"tok-me\",\"menuLayoutList\":[{\"id\":141}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TabBarHelper.TabBarItemType.CLOUDSPACE.getValue(), (int) main.tabBarCurrentItem.id);

        byte[] content = bytes(20000);
        JSONObject config = uploadPickedFile(main, content);
        await("upload dialog", DialogMaker::isShowing);
        assertUploadedFromReact(config, content);

        useS3();
        forgetEvents();
        byte[] other = bytes(30000);
        config = uploadPickedFile(main, other);
        runStartedS3Service();
        assertUploadedFromReact(config, other);
    }
}
