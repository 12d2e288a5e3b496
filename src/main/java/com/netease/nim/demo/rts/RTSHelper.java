package com.netease.nim.demo.rts;

/**
 * App-side setup of the whiteboard (RTS) kit, after RTSKit.init.
 */
public class RTSHelper {

    /**
     * Nothing further to set up: RTSKit.init in NimApplication gives the kit all the app provides
     * (its logout).
     */
    public static void init() {
    }
}
