/*
 * Pins the rules the media jobs rely on: the photo browser's focus settles inside the list and
 * video items get video pages, the browser refuses an empty list or an item without a path, the
 * video screen picks a source type from the address, and only one voice message plays at a time.
 * Tests reuse the support's bridge, message-list and waiting helpers, and read results from the
 * viewer dialog, the player, the promise's error and the shared media helper.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.helper.MediaHelper;
import com.calrelor.im.droid.presentation.main.activity.MergeListActivity;
import com.facebook.react.bridge.Arguments;
import com.github.iielse.imageviewer.viewholders.VideoViewHolder;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The rules the media jobs rest on: which page or source an item gets, and one voice at a time. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest extends MediaTestSupport {

    /**
     * Writes a 256-byte file and points the attachment's URL at a hosted copy of the same bytes,
     * so playing it makes a request.
     */
    private IMMessage voice(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[256]);
        IMMessage message = MessageBuilder.createAudioMessage("alice", SessionTypeEnum.P2P, file, 4000);
        ((FileAttachment) message.getAttachment()).setUrl(hosted(name, new byte[256]));
        return message;
    }

    /**
     * Looks the animation up inside the given row, so two rows can be told apart.
     */
    private static boolean animating(ViewGroup row) {
        ImageView view = row.findViewById(R.id.message_item_audio_playing_animation);
        return view.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) view.getBackground()).isRunning();
    }

    @Test
    public void photoBrowserOpensAtTheFocusWithinTheListAndShowsVideosAsVideoPages() throws Exception {
        String picture = picture("p.png", 10, 10).toURI().toString();
        // Nothing answers at this address; the test reads only the URI the player was given.
        String clip = "http://127.0.0.1:9/clip.mp4";
        // Focus 7 is past the end of a two-item list.
        bridgeOn(openRnPage()).showPhotoBrowser(Arguments.makeNativeMap(map("data", map("focus", 7, "items",
                Arrays.asList(map("relationFilePath", picture, "relationFileType", 1),
                        map("relationFilePath", clip, "relationFileType", 2))))), new JsPromise());

        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView indicator = viewer.findViewById(R.id.indicator);
        // "2/2" means the out-of-range focus settled on the last item, index 1.
        waitFor(() -> "2/2".contentEquals(indicator.getText()));
        RecyclerView pages = (RecyclerView) find(viewer, ViewPager2.class).getChildAt(0);
        // The second item has relationFileType 2 and gets a video holder whose player is set to
        // the clip's address.
        VideoViewHolder page = (VideoViewHolder) pages.findViewHolderForAdapterPosition(1);
        assertEquals(clip, page.videoView().player().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void photoBrowserRefusesAnEmptyListOrAnItemWithoutAnAddress() {
        IMDReactBridgeModule bridge = bridgeOn(openRnPage());
        JsPromise empty = new JsPromise();
        bridge.showPhotoBrowser(Arguments.makeNativeMap(map("data", map("items", Collections.emptyList()))), empty);
        JsPromise noPath = new JsPromise();
        bridge.showPhotoBrowser(Arguments.makeNativeMap(map("data", map("items",
                Arrays.asList(map("relationFileType", 1))))), noPath);

        // The first problem found decides the message: an empty list is reported as nil items, and
        // an item without relationFilePath names that field.
        assertEquals("items is nil", empty.error);
        assertEquals("relationFilePath is nil", noPath.error);
        // Neither refused call opens a viewer.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoScreenPicksTheSourceByTheAddress() {
        // Launched on a plain mp4 address only to get a screen to call createLeafMediaSource on.
        VideoActivity screen = launch(VideoActivity.class, new Intent().putExtra(VideoActivity.KEY_PATH, "http://127.0.0.1:9/a.mp4"));
        // An .m3u8 path yields HLS, .mpd yields DASH, and a local file path falls through to a
        // progressive source.
        assertTrue(screen.createLeafMediaSource("http://127.0.0.1:9/live/index.m3u8") instanceof HlsMediaSource);
        assertTrue(screen.createLeafMediaSource("http://127.0.0.1:9/show/manifest.mpd") instanceof DashMediaSource);
        assertTrue(screen.createLeafMediaSource(new File(app.getCacheDir(), "a.mp4").getPath()) instanceof ProgressiveMediaSource);
    }

    @Test
    public void oneVoiceMessagePlaysAtATimeAndLeavingTheScreenStopsIt() throws Exception {
        MergeListActivity list = mergedFromBob(voice("one.aac"), voice("two.aac"));
        RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class);
        // Rows are bound only after layout, so this waits until the second one exists.
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        ViewGroup first = (ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView;
        ViewGroup second = (ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView;

        first.findViewById(R.id.message_item_audio_container).performClick();
        waitFor(() -> animating(first));
        // Starting the second voice while the first plays must stop the first, which the assertion
        // below checks.
        second.findViewById(R.id.message_item_audio_container).performClick();
        waitFor(() -> animating(second));
        assertFalse(animating(first));

        // MediaHelper is reached through getInstance, so its playing state outlives the screen and
        // shows whether leaving stopped the voice.
        leave(list);
        assertFalse(MediaHelper.getInstance().isPlaying());
    }
}
