/*
 * Stand-in for the IM UI kit (not served): settings handed to NimUIKit.init.
 */
package com.netease.nim.uikit.api;

/**
 * Plain values.
 */
public class UIKitOptions {

    /**
     * Root folder for the kit's files (images, audio, videos, downloads); null uses the app's
     * files folder. See StorageUtil.
     */
    public String appCacheDir;

    /** Longest voice message in seconds. */
    public int audioRecordMaxTime = 120;

    /** Bubble drawable of received messages; 0 draws a plain white bubble. */
    public int messageLeftBackground = 0;

    /** Bubble drawable of sent messages; 0 draws a plain light blue bubble. */
    public int messageRightBackground = 0;
}
