/*
 * Stand-in for the IM cloud SDK (not served): another device logged in to the same account.
 */
package com.netease.nimlib.sdk.auth;

public interface OnlineClient {

    String getOs();

    int getClientType();

    long getLoginTime();

    String getCustomTag();
}
