/*
 * Stand-in for the IM cloud SDK (not served): the login state of this process's client.
 */
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** Not logged in (never, after logout, or after a login for an unknown account). */
    UNLOGIN,
    /** Logged in. */
    LOGINED,
    /** Thrown out by the cloud (NimCloud.kickOut). */
    KICKOUT,
    /** The last login had a wrong token. */
    PWD_ERROR;

    /**
     * True for the states a client must not leave by logging in again on its own: kicked out or
     * refused for a wrong token.
     */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }
}
