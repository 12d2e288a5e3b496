// Stand-in for XXPermissions (not served): checks runtime permissions and, from an Activity, asks
// for the missing ones through a headless fragment that hands the answer to the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@code XXPermissions.with(context).permission(...).request(callback)}: permissions already
 * granted are reported at once with {@code onGranted(list, true)}. Otherwise, when the context is
 * (or wraps) an Activity, the missing ones are asked for and the callback gets the answer:
 * {@code onGranted(granted, allGranted)} when any is granted, then {@code onDenied(denied, never)}
 * when any is denied. Without an Activity nothing can be asked, and the check result is reported.
 */
public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        if (names != null) {
            for (String name : names) {
                if (name != null && !permissions.contains(name)) {
                    permissions.add(name);
                }
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (context == null || callback == null || permissions.isEmpty()) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (isGranted(context, p) ? granted : denied).add(p);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            report(callback, granted, denied, false);
            return;
        }
        RequestFragment.start(activity, new ArrayList<>(permissions), callback);
    }

    /** Opens this app's page in the system settings, where permissions can be granted. */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static void report(OnPermissionCallback callback, List<String> granted, List<String> denied,
                       boolean never) {
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Headless fragment that asks for the permissions once it is attached, and removes itself
     * when the answer arrives. A platform fragment is used so that any Activity can host it.
     */
    @SuppressWarnings("deprecation")
    public static final class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x5150;

        private List<String> requested;
        private OnPermissionCallback callback;
        private boolean asked;

        static void start(Activity activity, List<String> permissions, OnPermissionCallback callback) {
            RequestFragment fragment = new RequestFragment();
            fragment.requested = permissions;
            fragment.callback = callback;
            fragment.setRetainInstance(true);
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, "XXPermissions#" + System.identityHashCode(fragment))
                    .commitAllowingStateLoss();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (asked) {
                return;
            }
            asked = true;
            if (requested == null || callback == null) {
                remove();
                return;
            }
            requestPermissions(requested.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            // An empty answer means the request was interrupted: check again what is granted.
            List<String> asked = names != null && names.length > 0 ? Arrays.asList(names) : requested;
            for (int i = 0; i < asked.size(); i++) {
                String p = asked.get(i);
                boolean ok = results != null && i < results.length
                        ? results[i] == PackageManager.PERMISSION_GRANTED
                        : activity != null && isGranted(activity, p);
                if (ok) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    if (activity != null && !activity.shouldShowRequestPermissionRationale(p)) {
                        never = true;
                    }
                }
            }
            OnPermissionCallback cb = callback;
            callback = null;
            remove();
            report(cb, granted, denied, never);
        }

        private void remove() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
