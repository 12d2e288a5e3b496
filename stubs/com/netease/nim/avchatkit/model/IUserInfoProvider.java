/*
 * Stand-in for the audio/video call kit (needs devices and a media server): where the kit asks
 * the app for a person's profile and name.
 */
package com.netease.nim.avchatkit.model;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface IUserInfoProvider {

    /** The profile of an account (its avatar is shown by HeadImageView), or null if unknown. */
    UserInfo getUserInfo(String account);

    /** The name the app shows for an account. */
    String getUserDisplayName(String account);
}
