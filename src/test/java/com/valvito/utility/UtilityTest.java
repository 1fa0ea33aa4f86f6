/*
 * Exercises Utility after init with a started VkSetActivity. Each test covers one effect: the text
 * printed for Unity messages, the relaunch-and-kill of restartApp, the notification settings
 * intent, the notification check against importance and app-op mode, and the finish, kill and exit
 * of exitGame.
 */
package com.valvito.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.vk.set.VkSetActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private VkSetActivity activity;
    private Utility utility;

    @Before
    public void setUp() {
        // Every test starts from a freshly set-up activity, with the shared Utility instance
        // re-initialised to the GameManager/OnNativeMessage target.
        activity = Robolectric.buildActivity(VkSetActivity.class).setup().get();
        utility = Utility.getInstance();
        utility.init(activity, activity, "GameManager", "OnNativeMessage");
    }

    @Test
    public void messagesReachUnity() {
        // Captures stdout for the two calls and restores it in finally, so a failure doesn't leave
        // System.out redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            utility.commonCallbackToUnity("{\"ok\":1}");
            utility.callbackToUnity("Hud", "Show", "score");
        } finally {
            System.setOut(out);
        }
        // commonCallbackToUnity uses the names given to init, while callbackToUnity names its own
        // target. CRLF is normalised so the check holds on any platform.
        assertEquals("UnitySendMessage GameManager.OnNativeMessage({\"ok\":1})\nUnitySendMessage Hud.Show(score)\n",
                printed.toString().replace("\r\n", "\n"));
    }

    @Test
    public void restartAppRelaunchesFinishesAndKills() throws InterruptedException {
        utility.restartApp();
        assertTrue(activity.isFinishing());
        // The kill is waited for in 10 ms steps, up to 500 of them, about 5 s, before the
        // assertion.
        for (int i = 0; i < 500 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(VkSetActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void openNotifyOpensTheAppsNotificationSettings() {
        utility.openNotify();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        int uid = activity.getApplicationInfo().uid;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("com.vk.set", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals("com.vk.set", intent.getStringExtra("app_package"));
        // The uid is expected under both the android.provider extra and app_uid, next to the
        // package under both key styles.
        assertEquals(uid, intent.getIntExtra("android.provider.extra.CHANNEL_ID", -1));
        assertEquals(uid, intent.getIntExtra("app_uid", -1));
    }

    @Test
    public void checkNotifySettingFollowsImportanceAndAppOps() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Default importance with no app-op set gives true. Setting the op to ignored gives false.
        // Importance NONE gives false even when the op is allowed again.
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(utility.checkNotifySetting());

        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(utility.checkNotifySetting());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(utility.checkNotifySetting());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameFinishesKillsAndExits() {
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws, which turns System.exit(0) into an exception carrying the status, so
        // the test runner survives. The empty checkPermission lets everything else through. The
        // previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            utility.exitGame();
            fail("exitGame returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
