/*
 * Stand-in for the audio/video call kit (needs devices and a media server): whether a one-to-one
 * call screen is open.
 */
package com.netease.nim.avchatkit;

public final class AVChatProfile {

    private static final AVChatProfile INSTANCE = new AVChatProfile();

    private volatile boolean avChatting;

    private AVChatProfile() {
    }

    public static AVChatProfile getInstance() {
        return INSTANCE;
    }

    /** True from AVChatKit.outgoingCall until the call screen is hung up or closed. */
    public boolean isAVChatting() {
        return avChatting;
    }

    public void setAVChatting(boolean chatting) {
        avChatting = chatting;
    }
}
