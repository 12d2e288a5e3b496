/*
 * Plays one media location from the launching intent's path extra with ExoPlayer in the layout's
 * PlayerView. onResume calls play, which builds the player, track selector and media source when
 * no player exists and prepares them; onStop calls stop, which pauses the view and releases the
 * player. Release saves the play-when-ready flag, window index and content position, and the next
 * player starts from them. A null player field is how play knows a new player needs preparing.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.App;
import com.netease.nim.uikit.common.util.log.LogUtil;

public class VideoActivity extends AppCompatActivity {
    public static final String TAG = "PhotoActivity";
    public final static String KEY_FILE_NAME = "fileName";
    public final static String KEY_PATH = "path";


    /**
     * Read from the KEY_PATH extra in onCreate and parsed with Uri.parse only when a player is
     * built.
     */
    private String path;

    private PlayerView playerView;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DataSource.Factory dataSourceFactory;

    /**
     * Resume state written by updateStartPosition during release and read by initializePlayer and
     * prepare. Until clearStartPosition runs, startWindow holds the int default 0, which is not
     * C.INDEX_UNSET, so the first prepare seeks to window 0 at position 0.
     */
    private boolean startAutoPlay = true;
    private int startWindow;
    private long startPosition;

    /**
     * Starts this activity with an explicit intent carrying path under KEY_PATH, which onCreate
     * reads back.
     */
    public static void newInstance(Context context, String path){
        Intent intent = new Intent();
        intent.putExtra(VideoActivity.KEY_PATH, path);
        intent.setClass(context, VideoActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.calrelor_activity_video);

        Intent intent = this.getIntent();
        path = intent.getStringExtra(KEY_PATH);

        playerView = this.findViewById(R.id.playerView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first show and after every onStop; after a release it rebuilds the player at the
        // saved position.
        play();
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Releasing here means nothing plays while the activity is hidden; releasePlayer saves the
        // position first.
        stop();
    }

    /**
     * Runs on every onResume. The listener callbacks do nothing. The view is bound each time, and
     * the source is prepared only when a new player was built.
     */
    private void play() {
        // Read before initializePlayer assigns player; true marks a new player whose media source
        // still has to be prepared.
        boolean created = player == null;
        initializePlayer(this, path, new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }
        });
        playerView.setPlayer(getPlayer());

        if (created) {
            // Skipped when the player survived since the last resume, such as after onPause
            // without onStop, so it keeps its loaded state.
            prepare();
        }
    }


    /**
     * Does nothing when a player exists, and then the given listener is not attached. Otherwise
     * the data source factory is built before the media source, because the source factories in
     * createLeafMediaSource read that field.
     */
    public void initializePlayer(Context context, String uri, Player.EventListener listener) {
        if (player == null) {
            dataSourceFactory = buildDataSourceFactory();
            mediaSource = createLeafMediaSource(uri);

            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(context).build();
            trackSelector = new DefaultTrackSelector(context, factory);
            trackSelector.setParameters(trackSelectorParameters);


            RenderersFactory renderersFactory = buildRenderersFactory(context, false);

            player = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.addListener(listener);
            // startAutoPlay is true on the first build, so playback begins once prepared; after a
            // release it carries the flag saved from the old player.
            player.setPlayWhenReady(startAutoPlay);
            player.addAnalyticsListener(new EventLogger(trackSelector));
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Seeks first so loading starts at the saved spot, then prepares with resetPosition set only
     * when no window is saved. Example: released at window 0, 42000 ms, it seeks to (0, 42000) and
     * prepares with resetPosition false; with C.INDEX_UNSET it skips the seek and starts from the
     * default position. Does nothing if no player exists.
     */
    public void prepare() {
        if (player != null) {
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
        }
    }

    /**
     * Delegates to the app-wide ExoPlayer provider; the returned factory feeds each media source
     * type below.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return App.getInstance().getExoplayerProvider().buildDataSourceFactory();
    }

    /**
     * Returns a {@link RenderersFactory} to be used to construct the player, with extension renderers turned off.
     *
     * @param context                          A {@link Context}.
     * @return A new {@link RenderersFactory}.
     */
    public RenderersFactory buildRenderersFactory(
            Context context, boolean preferExtensionRenderersOverFfmpeg) {
        return new DefaultRenderersFactory(context).setExtensionRendererMode(
                                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
    }

    /**
     * Uses the library's dummy DRM session manager and no extension hint, so the content type is
     * inferred from the Uri alone.
     */
    public MediaSource createLeafMediaSource(String uri) {
        DrmSessionManager manager = DrmSessionManager.getDummyDrmSessionManager();
        return createLeafMediaSource(Uri.parse(uri), null, manager);
    }

    public MediaSource createLeafMediaSource(Uri uri, String extension, DrmSessionManager drmSessionManager) {
        // Inferred from the path ending: for example .m3u8 gives TYPE_HLS, .mpd gives TYPE_DASH
        // and a plain .mp4 file gives TYPE_OTHER, which is played progressively.
        @C.ContentType
        int type = Util.inferContentType(uri, extension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Copies the selector's current parameters into the field; releasePlayer calls this before the
     * selector is dropped.
     */
    public void updateTrackSelectorParameters() {
        if (trackSelector != null)
            trackSelectorParameters = trackSelector.getParameters();
    }

    /**
     * Records where playback stood so the next player resumes there; a negative content position
     * is clamped to 0.
     */
    public void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Back to autoplay from the default start: with C.INDEX_UNSET, prepare skips its seek and
     * resets the position.
     */
    public void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }


    /**
     * State is read from the player before release, and player is nulled after it so the next play
     * builds and prepares a new one; dataSourceFactory stays set until the next build replaces it.
     */
    public void releasePlayer() {
        LogUtil.i("PLAYER", "releasePlayer");

        if (player != null){
            updateTrackSelectorParameters();
            updateStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;

        }
    }

    public void pause() {
        // Acts only while the player is both loading and playing. stop calls this before
        // releasePlayer, so when it acts the saved startAutoPlay becomes false and the next player
        // opens paused.
        if (player!= null && player.isLoading() && player.isPlaying())
        {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }

    }

    public void resume() {
        // Acts only when the player is playing and not loading; otherwise play-when-ready is left
        // as it is.
        if (player!= null && !player.isLoading() && player.isPlaying())
        {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    public void stop(){
        // The null check covers only the view and pause calls; releasePlayer runs either way.
        if (playerView != null) {
            playerView.onPause();
            pause();
        }
        releasePlayer();
    }

}
