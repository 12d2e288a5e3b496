/*
 * Stand-in for the IM cloud SDK (not served): profile change events of the in-memory cloud.
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserServiceObserve {

    /** Told the changed profiles, the logged-in account's own included, while one is logged in. */
    void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register);
}
