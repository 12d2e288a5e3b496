package com.netease.nim.demo.file;

import com.calrelor.im.R;

/**
 * Icons of files, chosen by file name.
 */
public class FileIcons {

    /**
     * The small icon of a file in lists and messages. The app has no per-type file icons yet, so
     * every file, whatever its extension, gets the generic file icon.
     */
    public static int smallIcon(String fileName) {
        return R.drawable.message_plus_file_normal;
    }
}
