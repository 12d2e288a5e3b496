/*
 * Stand-in for the IM cloud SDK (not served): FriendService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.FriendService;

final class FriendServiceImpl implements FriendService {

    private final Cloud cloud;

    FriendServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public boolean isNeedMessageNotify(String account) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            Boolean notify = me == null ? null : me.notifyFrom.get(Cloud.key(account));
            return notify == null || notify;
        }
    }

    @Override
    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            if (cloud.account(account) == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_FOUND);
            }
            me.notifyFrom.put(Cloud.key(account), notify);
            return CloudFuture.ok(null);
        }
    }
}
