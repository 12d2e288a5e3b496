/*
 * Stand-in for the IM UI kit (not served): where the kit reads an account's name and avatar.
 */
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {

    /** The account's profile (a NimUserInfo from the IM SDK), or null for an unknown account. */
    UserInfo getUserInfo(String account);
}
