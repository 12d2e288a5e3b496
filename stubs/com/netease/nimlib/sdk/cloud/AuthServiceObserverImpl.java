/*
 * Stand-in for the IM cloud SDK (not served): AuthServiceObserver over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.List;

final class AuthServiceObserverImpl implements AuthServiceObserver {

    private final Cloud cloud;

    AuthServiceObserverImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        cloud.onlineStatus.register(observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        cloud.otherClients.register(observer, register);
    }
}
