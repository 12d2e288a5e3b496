/*
 * Stand-in for the IM UI kit (not served): the kinds of files the app keeps, each in its own folder.
 */
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_FILE("file/"),
    TYPE_IMAGE("image/"),
    TYPE_VIDEO("video/"),
    TYPE_AUDIO("audio/"),
    TYPE_TEMP("temp/");

    private final String storageDirectoryPath;

    StorageType(String path) {
        this.storageDirectoryPath = path;
    }

    /** The folder name under the storage root, with a trailing slash. */
    public String getStoragePath() {
        return storageDirectoryPath;
    }
}
