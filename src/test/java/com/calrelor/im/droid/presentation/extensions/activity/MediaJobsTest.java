/*
 * Runs each media job end to end, starting it the way the app does: the photo browser and the
 * video picker through the bridge on a React page, and image, video and voice messages by tapping
 * rows of a merged message list. Most of the work finishes asynchronously (decoding, player setup,
 * playback, the picker's result), so each test acts on the UI, polls with waitFor until the effect
 * shows, then asserts on views, the player, the audio manager's shadow and the requests the file
 * host received.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.main.activity.MergeListActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The media jobs, each from the bridge call or the message row the app starts it with. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends MediaTestSupport {

    /**
     * Playback is judged by this animation: true only while the row's playing animation runs.
     */
    private static boolean animating(ImageView view) {
        return view.getBackground() instanceof AnimationDrawable
                && ((AnimationDrawable) view.getBackground()).isRunning();
    }

    @Test
    public void photoListFromTheBridgeShowsTheFocusedPictureAndSwipesToTheNext() throws Exception {
        // The two pictures differ in size, 40 by 30 and 20 by 60, so a drawable's width tells
        // which one a page shows.
        String first = Uri.fromFile(picture("first.png", 40, 30)).toString();
        String second = Uri.fromFile(picture("second.png", 20, 60)).toString();
        JsPromise js = new JsPromise();
        // focus 0 opens on the first of two items, both with relationFileType 1, the type pictures
        // use here.
        bridgeOn(openRnPage()).showPhotoBrowser(Arguments.makeNativeMap(map("data", map("focus", 0, "items",
                Arrays.asList(map("relationFilePath", first, "relationFileType", 1),
                        map("relationFilePath", second, "relationFileType", 1))))), js);
        // No error means the bridge accepted the list; the viewer it opens is the latest dialog,
        // read next.
        assertNull(js.error);

        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView indicator = viewer.findViewById(R.id.indicator);
        ViewPager2 pager = find(viewer, ViewPager2.class);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The indicator shows a 1-based position over the count, so "1/2" confirms the focus
        // landed on index 0.
        waitFor(() -> "1/2".contentEquals(indicator.getText()));
        PhotoView page = (PhotoView) pages.findViewHolderForAdapterPosition(0).itemView;
        waitFor(() -> page.getDrawable() != null);
        // 40 is the first picture's width, so this page shows first.png and not the 20-wide
        // second.
        assertEquals(40, page.getDrawable().getIntrinsicWidth());

        // A leftward drag of 80% of the width goes past the halfway point, so the pager settles on
        // the next page rather than springing back.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        waitFor(() -> "2/2".contentEquals(indicator.getText()));
        PhotoView next = (PhotoView) pages.findViewHolderForAdapterPosition(1).itemView;
        waitFor(() -> next.getDrawable() != null);
        assertEquals(20, next.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void imageMessageOpensThePhotoScreenWithThePicture() throws Exception {
        MergeListActivity list = mergedFromBob(MessageBuilder.createImageMessage("alice", SessionTypeEnum.P2P,
                picture("cat.png", 40, 30)));
        // Tapping the thumbnail starts the photo screen that launchStarted then builds.
        list.findViewById(R.id.message_item_thumb_thumbnail).performClick();

        PhotoActivity photo = launchStarted(PhotoActivity.class);
        PhotoView image = photo.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        // Compares the aspect ratio, 40/30 ≈ 1.33, with 0.05 slack rather than exact pixels, so a
        // scaled decode still passes.
        assertEquals(40f / 30, (float) image.getDrawable().getIntrinsicWidth() / image.getDrawable().getIntrinsicHeight(), 0.05f);
    }

    @Test
    public void videoMessageOpensThePlayerOnItsAddressWithControls() throws Exception {
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // 2048 zero bytes are enough, since the test checks the player's setup and its request,
        // not decoding.
        Files.write(clip.toPath(), new byte[2048]);
        IMMessage video = MessageBuilder.createVideoMessage("alice", SessionTypeEnum.P2P, clip, 3000, 64, 48, null);
        String url = hosted("clip.mp4", new byte[2048]);
        ((FileAttachment) video.getAttachment()).setUrl(url);
        mergedFromBob(video).findViewById(R.id.message_item_thumb_thumbnail).performClick();

        VideoActivity screen = launchStarted(VideoActivity.class);
        PlayerView view = screen.findViewById(R.id.playerView);
        SimpleExoPlayer player = screen.getPlayer();
        assertNotNull(player);
        assertEquals(player, view.getPlayer());
        // The controls are already shown with no tap.
        assertTrue(view.isControllerVisible());
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
        // Read through the provider's HTTP source, which names the app.
        waitFor(() -> fileHost.getRequestCount() > 0);
        assertTrue(fileHost.takeRequest().getHeader("User-Agent").startsWith("Calrelor IM/"));
    }

    @Test
    public void audioMessagePlaysWithAudioFocusAndASecondTapStopsIt() throws Exception {
        File voice = new File(app.getCacheDir(), "voice.aac");
        Files.write(voice.toPath(), new byte[512]);
        // 4000 ms long; the row shows it in whole seconds, so 4000 / 1000 becomes the "4\""
        // checked at the end.
        IMMessage audio = MessageBuilder.createAudioMessage("alice", SessionTypeEnum.P2P, voice, 4000);
        ((FileAttachment) audio.getAttachment()).setUrl(hosted("voice.aac", new byte[512]));
        MergeListActivity list = mergedFromBob(audio);
        View bubble = list.findViewById(R.id.message_item_audio_container);
        ImageView playing = list.findViewById(R.id.message_item_audio_playing_animation);
        AudioManager audioManager = app.getSystemService(AudioManager.class);

        // The first tap starts playback, asks for transient focus and fetches the hosted file.
        bubble.performClick();
        waitFor(() -> animating(playing));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
        // Exactly one request: the voice was fetched once.
        assertEquals(1, fileHost.getRequestCount());

        // A second tap on the same bubble stops playback and gives the focus back.
        bubble.performClick();
        waitFor(() -> !animating(playing));
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
        assertEquals("4\"", ((TextView) list.findViewById(R.id.message_item_audio_duration)).getText().toString());
    }

    @Test
    public void videoPickerReturnsTheChosenVideoToTheJsSide() throws Exception {
        File clip = new File(app.getCacheDir(), "trip.mp4");
        Files.write(clip.toPath(), new byte[300]);
        // Gives the shadow retriever a frame for this file, so a cover picture can be taken from a
        // clip that holds no real video.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 1,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        RnActivity page = openRnPage();
        JsPromise js = new JsPromise();
        // The options are passed to the picker; the test checks only that the picker starts and
        // that its result reaches the promise.
        bridgeOn(page).asyncOpenVideoPicker(Arguments.makeNativeMap(map("data", map("quality", 1, "MaxSecond", 60,
                "MinSecond", 1, "recordVideoSecond", 30, "imageCount", 3, "allowTakeVideo", false))), js);
        // The bridge starts the picker for a result from the React page; the intent's class names
        // the screen it opened.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.intent.getComponent().getClassName());

        LocalMedia chosen = new LocalMedia();
        chosen.setPath(clip.getPath());
        chosen.setRealPath(clip.getPath());
        chosen.setFileName("trip.mp4");
        chosen.setMimeType("video/mp4");
        chosen.setDuration(12500);
        chosen.setSize(300);
        // Delivers the chosen item through the result intent the picker library itself builds, as
        // if the user picked it.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(chosen))));
        waitFor(() -> js.value != null);

        // The promise resolves with an array of maps, one per chosen item; one here.
        Map<?, ?> video = (Map<?, ?>) ((ReadableArray) js.value).toArrayList().get(0);
        assertEquals("file://" + clip.getPath(), video.get("uri"));
        assertEquals("trip.mp4", video.get("fileName"));
        // 12500 ms comes back as 12.5, so the JS side gets seconds as a double.
        assertEquals(12.5, (Double) video.get("duration"), 0);
        // The cover is a file written from the frame added above.
        assertTrue(new File(Uri.parse((String) video.get("coverUri")).getPath()).isFile());
    }
}
