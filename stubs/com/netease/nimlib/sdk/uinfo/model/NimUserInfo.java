/*
 * Stand-in for the IM cloud SDK (not served): an account's full profile kept by the in-memory cloud.
 */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.Map;

/**
 * Reflects the cloud's current profile; change it with UserService.updateUserInfo.
 */
public interface NimUserInfo extends UserInfo {

    String getSignature();

    GenderEnum getGenderEnum();

    String getEmail();

    String getBirthday();

    String getMobile();

    /** The EXTEND field as JSON text (null when not set). */
    String getExtension();

    /**
     * The EXTEND field parsed into a new mutable map, empty when not set or not a JSON object.
     * Changing the map changes nothing until it is passed back through updateUserInfo.
     */
    Map<String, Object> getExtensionMap();
}
