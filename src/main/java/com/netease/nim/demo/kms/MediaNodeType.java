/*
 * Kinds of media an item can hold; the adapter shows a play mark only for Video.
 */
package com.netease.nim.demo.kms;

public enum MediaNodeType {
        Image,
        Video,
        File;
}
