/*
 * Robolectric tests drive the app's Wi-Fi rules. Each test stores rule settings through
 * Preferences. It then sends the broadcast a rule answers, or calls the NotificationListener
 * service directly, and reads the shadow Wi-Fi state afterwards. The @Before hook turns the
 * service flag on, so every rule is live until serviceFlagGatesEveryRule turns it back off.
 * wifiAfter holds the set, send, idle and read sequence that most tests share.
 */
package com.ixdetix.auto.wifimanager.dp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.ixdetix.auto.wifimanager.dp.screenonoffservice.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The rules that switch Wi-Fi, each gated by the service flag. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per method, so each test gets its own Preferences over the
     * Robolectric application.
     */
    final Preferences preferences = new Preferences(app);
    final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Before
    public void serviceOn() {
        preferences.setserviceonoff(true);
    }

    /**
     * Wi-Fi is set to a known state first, so the result shows whether a receiver changed it.
     * idleMainLooper delivers the queued broadcast before the read; without it the old state would
     * come back.
     */
    boolean wifiAfter(boolean wifi_on, String action) {
        wifi.setWifiEnabled(wifi_on);
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        return wifi.isWifiEnabled();
    }

    @Test
    public void chargerRules() {
        // The value's suffix names the power event the rule answers: true_ON acts on connect and
        // true_OFF on disconnect, as the asserts that follow show.
        preferences.seton_battery_status("true_ON");
        assertTrue(wifiAfter(false, Intent.ACTION_POWER_CONNECTED));
        // The on rule does not answer a disconnect, so Wi-Fi stays off.
        assertFalse(wifiAfter(false, Intent.ACTION_POWER_DISCONNECTED));
        preferences.setoff_battery_status("true_OFF");
        assertFalse(wifiAfter(true, Intent.ACTION_POWER_DISCONNECTED));
        // Both rules match one broadcast: off wins.
        preferences.setoff_battery_status("true_ON");
        assertFalse(wifiAfter(false, Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void screenRulesThroughTheService() {
        // Both unlock rules are set. Screen off is expected to turn Wi-Fi off and screen on to
        // turn it back on.
        preferences.seton_device_unlock(true);
        preferences.setoff_device_unlock(true);
        // The service is created before the screen broadcasts, since this test expects those rules
        // to act through it.
        Robolectric.buildService(NotificationListener.class).create();
        assertFalse(wifiAfter(true, Intent.ACTION_SCREEN_OFF));
        assertTrue(wifiAfter(false, Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void batteryRuleActsAtTheChosenLevel() {
        // With "true_15" the threshold is 15. Level 16 leaves Wi-Fi on, and level 15 turns it off,
        // so the test fixes the limit as inclusive.
        preferences.setoff_switch_battery_low("true_15");
        Robolectric.buildService(NotificationListener.class).create();
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 16));
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        ShadowLooper.idleMainLooper();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void dailyAlarmRules() {
        preferences.seton_switch_Everyday("true");
        // The same action the settings screen schedules as the daily alarm; here it is sent as an
        // implicit broadcast.
        assertTrue(wifiAfter(false, "com.tester.alarmmanager"));
        preferences.setoff_switch_Everyday("true");
        assertFalse(wifiAfter(true, "com.tester.alarmmanager"));
    }

    @Test
    public void chosenAppInFrontSwitchesWifi() {
        // One package is stored in the on table and one in the off table, so each direction of the
        // app rule has a target.
        new Dbhelper(app).addDataItem("com.example.maps", "on");
        new Dbhelper(app).addDataItem_OFF("com.example.game", "on");
        // Set after the service starts, so that its watcher thread does not poll beside the test.
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        preferences.seton_app_lunch(true);
        preferences.setoff_app_lunch(true);
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));

        wifi.setWifiEnabled(true);
        // The game was used 2000 ms ago and is the only entry, so the check treats it as the app
        // in front and turns Wi-Fi off.
        used(usage, "com.example.game", 2000);
        service.checkIfNeedProtection();
        assertFalse(wifi.isWifiEnabled());
        // Maps at 1000 ms ago is newer than the game at 2000 ms. The test expects the most recent
        // use to win and Wi-Fi to come back on.
        used(usage, "com.example.maps", 1000);
        service.checkIfNeedProtection();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void appWatcherEndsWithTheService() throws InterruptedException {
        preferences.seton_app_lunch(true);
        Robolectric.buildService(NotificationListener.class).create().destroy();
        // The watcher is found by the simple class name of each live thread. join waits up to two
        // seconds for it to end after destroy.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getSimpleName().equals("AppStartWatchThread")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
    }

    static void used(ShadowUsageStatsManager usage, String pkg, long ago) {
        // All three timestamps share one instant, `ago` milliseconds before now, so ordering
        // between packages depends only on `ago`.
        long at = System.currentTimeMillis() - ago;
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(at).setLastTimeStamp(at).setLastTimeUsed(at).build());
    }

    @Test
    public void serviceFlagGatesEveryRule() {
        // The flag is turned off before any rule is set. Every rule below would otherwise turn
        // Wi-Fi off, so each assert expects it to stay on.
        preferences.setserviceonoff(false);
        preferences.setoff_battery_status("true_ON");
        preferences.setoff_device_unlock(true);
        preferences.setoff_switch_Everyday("true");
        preferences.setoff_switch_battery_low("true_15");
        Robolectric.buildService(NotificationListener.class).create();
        assertTrue(wifiAfter(true, Intent.ACTION_POWER_CONNECTED));
        assertTrue(wifiAfter(true, Intent.ACTION_SCREEN_OFF));
        assertTrue(wifiAfter(true, "com.tester.alarmmanager"));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
    }
}
