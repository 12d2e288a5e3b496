// Stand-in for AgentWeb (not served): global AgentWeb settings; here only the clearing of AgentWeb's
// own disk cache folder.
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public final class AgentWebConfig {
    /** Folder under the app's cache directory that belongs to AgentWeb. */
    static final String CACHE_DIR_NAME = "agentweb-cache";

    private AgentWebConfig() {
    }

    /** Deletes AgentWeb's cache folder and everything in it; a missing folder is left as it is. */
    public static void clearDiskCache(Context context) {
        if (context == null || context.getCacheDir() == null) {
            return;
        }
        delete(new File(context.getCacheDir(), CACHE_DIR_NAME));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
