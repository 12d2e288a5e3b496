/*
 * Stand-in for the IM cloud SDK (not served): UserService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserServiceImpl implements UserService {

    private final Cloud cloud;

    UserServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    /**
     * Any registered account is found here, while the SDK reads only its local cache, where users
     * not yet fetched give null.
     */
    @Override
    public NimUserInfo getUserInfo(String account) {
        CloudAccount found = cloud.account(account);
        return found == null ? null : found.user;
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> users = new ArrayList<>();
        if (accounts != null) {
            for (String account : accounts) {
                NimUserInfo user = getUserInfo(account);
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return CloudFuture.ok(users);
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            if (fields != null) {
                me.user.update(fields);
                cloud.userChanged(me);
            }
            return CloudFuture.ok(null);
        }
    }
}
