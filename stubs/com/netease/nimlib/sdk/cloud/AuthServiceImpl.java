/*
 * Stand-in for the IM cloud SDK (not served): AuthService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;

final class AuthServiceImpl implements AuthService {

    private final Cloud cloud;

    AuthServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        int code = cloud.login(info);
        // The answer is settled before returning, so callbacks run at once; the SDK answers
        // asynchronously.
        return code == NimCloud.CODE_OK ? CloudFuture.ok(info) : CloudFuture.<LoginInfo>of(code);
    }

    @Override
    public void logout() {
        cloud.logout();
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        return CloudFuture.of(cloud.kickOtherClient(client));
    }
}
