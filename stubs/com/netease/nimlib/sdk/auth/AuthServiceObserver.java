/*
 * Stand-in for the IM cloud SDK (not served): login-state and other-device events of the in-memory cloud.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.List;

public interface AuthServiceObserver {

    /**
     * Told each time this client's status changes (login, logout, kicked out, refused).
     */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);

    /**
     * Told the logged-in account's other online devices on login and whenever one comes or is
     * kicked.
     */
    void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register);
}
