/*
 * Brings the app's task to the front when its main process is not in the foreground. It checks
 * foreground state through the running process list, then searches the running tasks for one whose
 * top activity belongs to this package.
 */
package com.ixletro.app.qiaoan.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemHelper {

    public static void setTopApp(Context context)
    {
        /**判读是否为最顶层，不是则切换为最顶层**/
        if (!isRunningForeground(context))
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 100 tasks are checked, and since Android 5.0 this call lists only the
            // caller's own tasks.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo task : runningTasks)
            {
                if (task.topActivity != null)
                {
                    if (task.topActivity.getPackageName().equals(context.getPackageName()))
                    {
                        // Only the first matching task is moved; moveTaskToFront needs the
                        // REORDER_TASKS permission.
                        activityManager.moveTaskToFront(task.id, 0);
                        return;
                    }
                }
            }
        }
    }

    public static boolean isRunningForeground(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList;
        runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList)
        {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                // Only the process named like the application's default process counts, so a
                // secondary process of the app in the foreground still gives false.
                if (processInfo.processName.equals(context.getApplicationInfo().processName))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
