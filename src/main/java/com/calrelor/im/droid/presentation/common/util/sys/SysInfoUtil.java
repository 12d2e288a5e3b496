package com.calrelor.im.droid.presentation.common.util.sys;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Queries about the app's own running state.
 */
public class SysInfoUtil {

    private SysInfoUtil() {
    }

    /**
     * Whether another task of this app is already running a screen, i.e. the app is open behind
     * the calling entry activity (which then only needs to finish). The calling activity's own
     * task counts only when it holds more screens than this one.
     */
    public static boolean stackResumed(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        int ownTaskId = context instanceof Activity ? ((Activity) context).getTaskId() : -1;
        String packageName = context.getPackageName();
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info;
            try {
                info = task.getTaskInfo();
            } catch (IllegalArgumentException e) {
                // The task went away while iterating.
                continue;
            }
            if (info == null || !isOwnTask(info, packageName)) {
                continue;
            }
            int screens = countActivities(info);
            boolean ownTask = getTaskId(info) == ownTaskId;
            if (ownTask ? screens > 1 : screens > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOwnTask(ActivityManager.RecentTaskInfo info, String packageName) {
        ComponentName base = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? info.baseActivity : null;
        if (base == null && info.baseIntent != null) {
            base = info.baseIntent.getComponent();
        }
        return base != null && packageName.equals(base.getPackageName());
    }

    /**
     * Number of screens in the task; before Android 6 the count is unknown and taken as one.
     */
    private static int countActivities(ActivityManager.RecentTaskInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return info.numActivities;
        }
        return 1;
    }

    @SuppressWarnings("deprecation")
    private static int getTaskId(ActivityManager.RecentTaskInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.taskId;
        }
        return info.persistentId;
    }
}
