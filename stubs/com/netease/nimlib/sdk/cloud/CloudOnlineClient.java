/*
 * Stand-in for the IM cloud SDK (not served): another device of an account, added with NimCloud.addOnlineClient.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.auth.OnlineClient;

final class CloudOnlineClient implements OnlineClient {

    private final String os;
    private final int clientType;
    private final long loginTime;
    private final String customTag;

    CloudOnlineClient(String os, int clientType, long loginTime, String customTag) {
        this.os = os;
        this.clientType = clientType;
        this.loginTime = loginTime;
        this.customTag = customTag;
    }

    @Override
    public String getOs() {
        return os;
    }

    @Override
    public int getClientType() {
        return clientType;
    }

    @Override
    public long getLoginTime() {
        return loginTime;
    }

    @Override
    public String getCustomTag() {
        return customTag;
    }

    /** Same device: same client type and login time. */
    boolean sameAs(OnlineClient other) {
        return other != null && other.getClientType() == clientType && other.getLoginTime() == loginTime;
    }

    @Override
    public String toString() {
        return "OnlineClient{" + os + ", type " + clientType + ", since " + loginTime + "}";
    }
}
