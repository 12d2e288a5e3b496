/*
 * Share attachment that adds nothing of its own to ShareAttachment.
 */
package com.netease.nim.demo.session.extension;

public class ShareUrlAttachment extends ShareAttachment {
}
