/*
 * Robolectric tests that fake the running process list, run MainActivity's loop through launch,
 * and check which intent it starts, if any. launch sets MainActivity's static isDeamon flag and
 * starts a watcher thread that clears it once the "sun" log holds the expected message often
 * enough, or after 10 seconds.
 */
package com.example.guardianangel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ATTENDANCE = "com.valritia.productions.gardenworld.attendance";
    private static final String SELF = "com.example.guardianangel";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts only exact message matches under the tag "sun", summed over everything logged so far
     * in the test.
     */
    private static long count(String log) {
        return ShadowLog.getLogsForTag("sun").stream().filter(l -> l.msg.equals(log)).count();
    }

    /** Launches the app on these processes; ends its loop once it logged this often, or after 10 s. */
    private Intent launch(String log, int times, String... processes) {
        List<RunningAppProcessInfo> infos = new ArrayList<>();
        for (String name : processes) {
            infos.add(new RunningAppProcessInfo(name, 1, null));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(infos);
        ReflectionHelpers.setStaticField(MainActivity.class, "isDeamon", true);
        // The deadline is fixed before the thread starts, so the flag is still cleared if the
        // message never appears.
        long end = System.currentTimeMillis() + 10000;
        new Thread(() -> {
            while (count(log) < times && System.currentTimeMillis() < end) {
                // Sleeps 1 ms (1,000,000 ns) between checks.
                LockSupport.parkNanos(1000000);
            }
            ReflectionHelpers.setStaticField(MainActivity.class, "isDeamon", false);
        }).start();
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(SELF)).create();
        // Gives null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void relaunchesAttendanceWhenOnlyItsRemoteProcessRuns() {
        // The process list holds only the ":remote" name, not the bare package name, and the test
        // expects this to count as not running.
        Intent intent = launch("isExist:processExists false", 1, SELF, ATTENDANCE + ":remote");
        assertEquals("android.intent.action.MAIN", intent.getAction());
        assertEquals(ATTENDANCE + "/.ui.SplashActivity", intent.getComponent().flattenToShortString());
    }

    @Test
    public void startsNothingWhileAttendanceRuns() {
        assertNull(launch("isExist:processExists true", 1, SELF, ATTENDANCE));
    }

    @Test
    public void logsAndKeepsPollingWhenAttendanceIsNotInstalled() {
        // With this set, starting an activity that can't be resolved throws instead of being
        // recorded silently.
        shadowOf(app).checkActivities(true);
        // Waiting for two messages shows the loop logged again after the first pass.
        assertNull(launch("onCreate: 未安装守护app", 2, SELF));
        assertTrue(count("onCreate: 未安装守护app") >= 2);
    }
}
