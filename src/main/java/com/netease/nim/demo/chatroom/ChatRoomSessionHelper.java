package com.netease.nim.demo.chatroom;

/**
 * Customisation of the UI kit's chat-room screens.
 */
public class ChatRoomSessionHelper {

    /**
     * Nothing to register: the app has no chat rooms.
     */
    public static void init() {
    }
}
