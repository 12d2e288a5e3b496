/*
 * Stand-in for the IM UI kit (not served): file-name extensions and human-readable file sizes.
 */
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public class FileUtil {

    /** "1023 B", "1.5 KB", "12.25 MB", "2 GB" (at most two decimals). */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", value);
        if (text.contains(".")) {
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return text + " " + units[unit];
    }

    /**
     * The text after the last dot of the name ("a.b.PDF" gives "PDF"), or "" when the name is
     * null, has no dot or ends with one.
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot + 1);
    }
}
