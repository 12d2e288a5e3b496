/*
 * Stand-in for the IM cloud SDK (not served): options handed to NIMClient.init.
 */
package com.netease.nimlib.sdk;

/**
 * Plain values. sdkStorageRootPath is where downloaded attachments go (FileAttachment
 * .getPathForSave); statusBarNotificationConfig is the initial notification config.
 */
public class SDKOptions {

    public String appKey;

    public String sdkStorageRootPath;

    public StatusBarNotificationConfig statusBarNotificationConfig;
}
