/*
 * Configures WebView caching and wipes WebView data. applyCachePolicy turns on DOM, database and
 * app-cache storage, points the app cache at a webview_appcache folder under the context cache
 * directory, and maps a CachePolicy to a WebSettings cache mode. clearAllCache removes this state
 * step by step: the WebView's own cache, history and form data, then WebView databases, AgentWeb's
 * disk cache, Web storage, known cache folders including webview_appcache, the app_webview data
 * folder, and finally cookies. deleteDir is the recursive helper that empties and removes folders.
 */
package com.calrelor.im.droid.presentation.helper;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.just.agentweb.AgentWebConfig;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.File;

/**
 * DESC: WebView缓存策略管理类
 * <p>
 * 功能：
 * 1. 统一设置WebView的缓存模式
 * 2. 清理WebView缓存数据
 */
@SuppressWarnings("deprecation")
public class WebViewCacheManager {
    private static final String TAG = "WebViewCacheManager";

    /**
     * WebView缓存策略枚举
     */
    public enum CachePolicy {
        /**
         * 默认缓存策略（优先网络加载，无网络时使用缓存）
         */
        DEFAULT,

        /**
         * 优先从缓存加载（缓存不可用时再从网络加载）
         */
        CACHE_FIRST,

        /**
         * 不使用缓存（每次都从服务器加载）
         */
        NO_CACHE,

        /**
         * 仅从缓存加载（离线模式）
         */
        CACHE_ONLY
    }

    /**
     * 应用WebView缓存策略
     *
     * @param webSettings WebView的Settings对象
     * @param policy      缓存策略
     * @param context     上下文
     */
    public static void applyCachePolicy(WebSettings webSettings, CachePolicy policy, Context context) {
        // A null argument leaves the settings untouched and raises no error, so callers get no
        // signal that nothing was applied.
        if (webSettings == null || policy == null || context == null) {
            return;
        }

        // 启用DOM存储和数据库存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);
        // This folder name also appears in clearAllCache's cacheDirNames list, so the cache
        // written here is removed there; renaming one requires renaming the other.
        webSettings.setAppCachePath(new File(context.getCacheDir(), "webview_appcache").getAbsolutePath());

        // 根据策略设置缓存模式
        switch (policy) {
            case CACHE_FIRST:
                // 优先从缓存加载（即使有网络也优先用缓存）
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                break;

            case NO_CACHE:
                // 不使用缓存，每次都从服务器加载
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                break;

            case CACHE_ONLY:
                // 仅从缓存加载（离线模式）
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                break;

            // DEFAULT shares this branch with default, so any constant not matched above falls
            // back to LOAD_DEFAULT.
            case DEFAULT:
            default:
                // 默认模式：优先网络，无网络时使用缓存
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                break;
        }


    }

    /**
     * 清理WebView的所有缓存数据
     * <p>
     * 注意：
     * - 清理网页资源缓存、WebView缓存文件
     * - 同时清除Cookie
     *
     * @param ctx     上下文
     * @param webView WebView实例（可为null）
     */
    public static void clearAllCache(Context ctx, WebView webView) {

        // Without a context nothing is cleared, not even the WebView that was passed in.
        if (ctx == null) {
            return;
        }

        // 1. 清除WebView内存缓存和历史记录
        if (webView != null) {
            webView.clearCache(true);        // 清除缓存（包括磁盘缓存）
            webView.clearHistory();          // 清除浏览历史
            webView.clearFormData();         // 清除表单数据
        }

        // 2. 删除WebView数据库（表单、缓存、应用缓存）

        try {
            ctx.deleteDatabase("webview.db");
            ctx.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            LogUtil.e(TAG, "clearAllCache", e);
            e.printStackTrace();
        }

        // 3. 清除AgentWeb的磁盘缓存（如果使用了AgentWeb）
        try {
            // Catching NoClassDefFoundError lets this step be skipped, logged at info level, when
            // the AgentWeb library is absent at runtime; other failures are logged and clearing
            // continues.
            AgentWebConfig.clearDiskCache(ctx);
        } catch (NoClassDefFoundError e) {
            LogUtil.i(TAG, "AgentWebConfig not found, skipping AgentWeb cache clear.");
        } catch (Exception e) {
            LogUtil.e(TAG, "Error clearing AgentWeb disk cache: " + e.getMessage(), e);

        }
        // 4. 获取应用缓存目录
        File appCacheDir = ctx.getCacheDir();
        // Returning here also skips the Web storage, folder and cookie steps that follow, so that
        // data survives when no cache directory is available.
        if (appCacheDir == null) {
            return;
        }

        // 5. 清除Web存储（Local Storage、Session Storage等）
        WebStorage.getInstance().deleteAllData();

        // 6. 删除WebView相关的缓存目录
        final String[] cacheDirNames = {
                "WebView",           // WebView通用缓存
                "org.chromium.android_webview",  // Chromium WebView缓存
                "http-cache",        // HTTP缓存
                "image_cache",       // 图片缓存
                "webview_appcache"   // 应用缓存
        };

        for (String dirName : cacheDirNames) {
            File cacheDir = new File(appCacheDir, dirName);
            if (cacheDir.exists()) {
                // deleteDir's result is ignored, so a folder that fails part way is left partly
                // deleted and the loop moves on to the next name.
                deleteDir(cacheDir);

            }
        }

        // 7. 删除WebView数据目录
        try {
            // app_webview sits under the app's data directory rather than the cache directory, so
            // its path is resolved from ApplicationInfo.
            File webviewDataDir = new File(ctx.getApplicationInfo().dataDir, "app_webview");
            if (webviewDataDir.exists()) {
                deleteDir(webviewDataDir);

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "clearAllCache", e);
            e.printStackTrace();
        }

        // 8. 清除Cookie

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null means no completion callback is registered; flush then asks the cookie
            // store to persist its current state.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // 针对Android 4.4及以下版本
            CookieManager.getInstance().removeAllCookie();
            // CookieSyncManager must be created before getInstance is called on it, otherwise
            // getInstance throws; sync then writes the removal out.
            CookieSyncManager.createInstance(ctx);
            CookieSyncManager.getInstance().sync();
        }


    }

    /**
     * 递归删除目录及其所有内容
     *
     * @param dir 要删除的目录
     * @return 是否删除成功
     */
    private static boolean deleteDir(File dir) {
        // Children are removed first because File.delete fails on a non-empty directory; for a
        // folder holding one file, the file is deleted and then the folder. The first child that
        // fails stops the walk and returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // Reached for plain files and for directories whose children are already gone; a null
        // argument yields false.
        return dir != null && dir.delete();
    }

}
