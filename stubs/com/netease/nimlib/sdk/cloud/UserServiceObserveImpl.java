/*
 * Stand-in for the IM cloud SDK (not served): UserServiceObserve over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

final class UserServiceObserveImpl implements UserServiceObserve {

    private final Cloud cloud;

    UserServiceObserveImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        cloud.userInfoUpdates.register(observer, register);
    }
}
