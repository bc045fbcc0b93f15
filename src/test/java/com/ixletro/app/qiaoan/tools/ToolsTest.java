/*
 * Runs under Robolectric to check two things: bitmap scaling, which must give the asked size and
 * recycle its source, and the foreground helpers of SystemHelper. The second test gives the
 * shadowed ActivityManager a process list and a task list, then reads the id of the task moved to
 * the front from a shadow that records it. The same info objects are changed in place between
 * steps, so the order of its checks matters.
 */
package com.ixletro.app.qiaoan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
    @Test
    public void createScaledBitmapScalesAndRecyclesTheInput()
    {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // Halves both sides, from 10x8 to 5x4.
        Bitmap scaled = MyBitmap.createScaledBitmap(bitmap, 5, 4);
        assertEquals(5, scaled.getWidth());
        assertEquals(4, scaled.getHeight());
        assertTrue(bitmap.isRecycled());
    }

    /** Robolectric's ActivityManager, which also records the task that is moved to the front. */
    @Implements(ActivityManager.class)
    public static class ShadowFrontTaskActivityManager extends ShadowActivityManager
    {
        /**
         * Static so the test can read it through the class; -1 means no task has been moved yet.
         */
        static int frontTaskId = -1;

        /**
         * Replaces moveTaskToFront while this shadow is configured, keeping only the id and
         * ignoring the flags.
         */
        @Implementation
        protected void moveTaskToFront(int taskId, int flags)
        {
            frontTaskId = taskId;
        }
    }

    @Test
    @Config(shadows = ShadowFrontTaskActivityManager.class)
    public void setTopAppAndIsRunningForeground()
    {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                context.getApplicationInfo().processName, 1, null);
        // Background importance for the app's own process must make isRunningForeground return
        // false.
        main.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(main));
        assertFalse(SystemHelper.isRunningForeground(context));

        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("other.app", "other.app.Main");
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.id = 7;
        ours.topActivity = new ComponentName(context.getPackageName(), "Main");
        // The first task has no top activity and the second belongs to another package, so
        // reaching 7 below requires setTopApp to pick the task whose top activity is in this app's
        // package.
        shadowOf(am).setTasks(Arrays.asList(new ActivityManager.RunningTaskInfo(), other, ours));
        SystemHelper.setTopApp(context);
        assertEquals(7, ShadowFrontTaskActivityManager.frontTaskId);

        main.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(SystemHelper.isRunningForeground(context));
        // frontTaskId stays 7 after the id became 8, so this call, made while the process is in
        // the foreground, must not move any task to the front.
        ours.id = 8;
        SystemHelper.setTopApp(context);
        assertEquals(7, ShadowFrontTaskActivityManager.frontTaskId);
    }
}
