/*
 * Stand-in for the IM cloud SDK (not served): logs this process in and out of the in-memory cloud.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {

    /**
     * Checks account and token against the accounts registered in the cloud. Success gives the
     * same LoginInfo back; an unknown account fails with NimCloud.CODE_NOT_FOUND and a wrong token
     * with NimCloud.CODE_WRONG_TOKEN. A client already logged in as another account is logged out
     * first.
     */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /**
     * Ends the session of one of the account's other devices (from the OtherClients list).
     * Fails with NimCloud.CODE_NOT_FOUND for a device that is not online.
     */
    InvocationFuture<Void> kickOtherClient(OnlineClient client);
}
