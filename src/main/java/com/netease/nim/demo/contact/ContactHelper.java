package com.netease.nim.demo.contact;

/**
 * Customisation of the UI kit's contact list.
 */
public class ContactHelper {

    /**
     * Nothing to register: the app has no contact-list screen of the UI kit, and taps on a user
     * reach it through IMSUIKitBridge (getUserCard, getUserInfo).
     */
    public static void init() {
    }
}
