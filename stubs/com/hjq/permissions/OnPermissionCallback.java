// Stand-in for XXPermissions (not served): the callback that receives the outcome of a request.
package com.hjq.permissions;

import java.util.List;

/** Receives what a {@link XXPermissions} request ended with. */
public interface OnPermissionCallback {

    /**
     * Some or all permissions are granted.
     *
     * @param permissions the granted ones
     * @param all         true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Some permissions are denied. Called after {@link #onGranted} on a partial grant.
     *
     * @param permissions the denied ones
     * @param never       true when at least one of them is denied for good (the system no longer
     *                    asks), so only the settings page can grant it
     */
    void onDenied(List<String> permissions, boolean never);
}
