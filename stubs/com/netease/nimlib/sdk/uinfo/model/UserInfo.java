/*
 * Stand-in for the IM cloud SDK (not served): the name and picture shown for an account.
 */
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface UserInfo extends Serializable {

    String getAccount();

    String getName();

    String getAvatar();
}
