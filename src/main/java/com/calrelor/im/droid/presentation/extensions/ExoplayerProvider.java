/*
 * Builds ExoPlayer data-source factories that read media from a local download cache and fall back
 * to the network. buildDataSourceFactory wraps an HTTP factory, whose user agent is built from the
 * app name, in a DefaultDataSourceFactory. It then wraps that in a read-only
 * CacheDataSourceFactory backed by getDownloadCache. The cache, its database provider and the
 * download directory are each created on first use and reused by later calls on the same instance.
 * upgradeActionFile resolves its file against that same directory.
 */
package com.calrelor.im.droid.presentation.extensions;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.calrelor.im.R;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.File;
import java.io.IOException;

public class ExoplayerProvider {

    public static final String TAG = "ExoplayerProvider";

    /**
     * The cache content sits in this subfolder of the download directory, kept apart from action
     * files stored directly in the parent.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    private Context conext;
    private String userAgent;
    private DatabaseProvider databaseProvider;
    private File downloadDirectory;
    private Cache downloadCache;

    public ExoplayerProvider(Context conext) {
        this.conext = conext;
        // The user agent is computed once here and sent by every HTTP factory this instance
        // builds.
        this.userAgent = Util.getUserAgent(conext, conext.getResources().getString(R.string.app_name));
    }

    /** Returns a {@link DataSource.Factory}. */
    public DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSourceFactory serves local, asset and content URIs itself and delegates
        // network URIs to the HTTP factory given here.
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(conext, buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /** Returns a {@link HttpDataSource.Factory}. */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return  new DefaultHttpDataSourceFactory(userAgent);
    }

    /**
     * Synchronized so that concurrent first calls create only one SimpleCache; ExoPlayer rejects a
     * second SimpleCache on the same folder.
     */
    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            // NoOpCacheEvictor never removes anything, so the cache grows until content is
            // deleted. The database provider holds the cache index.
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    public void upgradeActionFile(String fileName, DefaultDownloadIndex downloadIndex,boolean addNewDownloadsAsCompleted) {
        try {
            // Imports the legacy action file into downloadIndex and then deletes it. Because
            // deleteOnFailure is true, a file that fails to import is removed too.
            ActionFileUpgradeUtil.upgradeAndDelete(new File(getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null,
                    downloadIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // An upgrade failure is logged and swallowed, so callers carry on with whatever the
            // index already holds.
            LogUtil.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    public DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            // Created once and shared by the cache and any caller that also needs ExoPlayer's
            // database.
            databaseProvider = new ExoDatabaseProvider(conext);
        }
        return databaseProvider;
    }

    public File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // Prefers app-specific external storage. getExternalFilesDir returns null when that
            // storage is unavailable, hence the internal fallback.
            downloadDirectory = conext.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = conext.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * Returns a read-only cache data source factory.
     *
     * @param upstreamFactory A {@link DataSource.Factory} for creating the wrapped upstream data
     *     sources.
     * @param cache The cache to use.
     * @return An instance of {@link CacheDataSourceFactory}.
     */
    public static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        // The null write-sink factory makes the source read-only: cached data is read through
        // FileDataSource, and nothing fetched upstream is written back.
        return new CacheDataSourceFactory(
                cache, upstreamFactory, new FileDataSource.Factory(), /* cacheWriteDataSinkFactory= */ null,2,null);
    }
}
