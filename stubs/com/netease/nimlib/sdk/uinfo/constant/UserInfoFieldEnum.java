/*
 * Stand-in for the IM cloud SDK (not served): the user profile fields UserService.updateUserInfo can change.
 */
package com.netease.nimlib.sdk.uinfo.constant;

/**
 * Values are Strings, except GENDER (a GenderEnum) and EXTEND (JSON text or a Map, which is stored
 * as JSON text).
 */
public enum UserInfoFieldEnum {
    NAME,
    AVATAR,
    SIGNATURE,
    GENDER,
    EMAIL,
    BIRTHDAY,
    MOBILE,
    EXTEND
}
