/*
 * Runs as a notification listener service to keep Wi-Fi automation running in the background;
 * posted notifications themselves are not acted on. onCreate registers a LockScreenReceiver for
 * screen and boot broadcasts. When the service switch is on, it may also register a battery
 * receiver and start an AppStartWatchThread. The thread calls checkIfNeedProtection every 500 ms
 * to find the most recently used app through UsageStatsManager and toggle Wi-Fi based on Dbhelper
 * lookups for that package. onDestroy unregisters receivers, interrupts the thread and starts the
 * service again, as onTaskRemoved also does.
 */
package com.ixdetix.auto.wifimanager.dp.screenonoffservice;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.ixdetix.auto.wifimanager.dp.Dbhelper;
import com.ixdetix.auto.wifimanager.dp.Preferences;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NotificationListener extends NotificationListenerService {

    private UsageStatsManager mUsageStatsManager;
    AppStartWatchThread mAppStartWatchThread ;
    WifiManager wifiManager;
    Dbhelper db;
    Preferences preferences;
    /**
     * Overwritten at the start of each check to mark the end of the usage query window.
     */
    long time = System.currentTimeMillis();
    BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        preferences = new Preferences(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        receiver = new LockScreenReceiver();
        registerReceiver(receiver, filter);
        super.onCreate();
        Log.d("rb", "onCreate: Service");
        if (preferences.getserviceonoff()) {
            // The thread is created whenever the switch is on but started only if an app-launch
            // rule is enabled; onDestroy interrupts it in either case.
            mAppStartWatchThread = new AppStartWatchThread();
            if (preferences.getoff_switch_battery_low().contains("true")) {
                // Settings are read only here, so a later change to the low-battery or app-launch
                // rules takes effect only when the service is created again.
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            if (preferences.getoff_app_lunch() || preferences.geton_app_lunch()) {
                mAppStartWatchThread.start();
            }
        }
    }


    public void checkIfNeedProtection() {
        time = System.currentTimeMillis();
        // Looks back 1000 * 200 = 200,000 ms (200 s) from now; an app not used within that window
        // cannot be matched.
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 200, time);
        // Keyed by last-used time so lastKey gives the latest app; entries sharing a timestamp
        // overwrite each other, leaving the one iterated last.
        SortedMap<Long, UsageStats> statsMap = new TreeMap<>();
        for (UsageStats usageStats : stats) {
            statsMap.put(usageStats.getLastTimeUsed(), usageStats);
        }
        // no recent usage data, nothing to check
        if (statsMap.isEmpty()) {
            return;
        }
        String packageName = statsMap.get(statsMap.lastKey()).getPackageName();
        Log.e("pkg", "" + packageName);
        // A new Dbhelper is built on every poll; the off lookup runs before the on lookup, so a
        // package that passes both leaves Wi-Fi on.
        db = new Dbhelper(this);
        if (preferences.getoff_app_lunch()) {
            if (db.CheckExist_OFF(packageName, "on")) {
                wifiturnoff();
            }
        }
        if (preferences.geton_app_lunch()) {
            if (db.CheckExist(packageName, "on")) {
                wifiturnon();
            }
        }
    }

    // Wi-Fi on and off
    public void wifiturnoff() {
        if (wifiManager.isWifiEnabled())

            wifiManager.setWifiEnabled(false);
    }

    public void wifiturnon() {
        if (!wifiManager.isWifiEnabled())

            wifiManager.setWifiEnabled(true);
    }


    /**
     * Being an inner class, the thread calls the enclosing service's checkIfNeedProtection and
     * shares its fields.
     */
    private class AppStartWatchThread extends Thread {

        /**
         * Polls every 500 ms until the service is destroyed, which interrupts the thread.
         */
        public void run() {

            super.run();
            while (true) {
                try {
                    // Sleeping before the check delays the first poll by 500 ms; an interrupt that
                    // arrives during a check leaves the flag set, so the next sleep throws and the
                    // loop returns.
                    Thread.sleep(500);
                    checkIfNeedProtection();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("Service_started", "Service again started....");
        // Requests a fresh start of this service when its task is removed.
        startService(new Intent(this, NotificationListener.class));
    }

    @Override
    public void onDestroy() {
        Log.d("rb", "onDestroy: service");
        unregisterReceiver(receiver);
        if (mAppStartWatchThread != null) {
            mAppStartWatchThread.interrupt();
        }
        try {
            unregisterReceiver(mBatInfoReceiver);
        } catch (IllegalArgumentException e) {
            // the low-battery rule was off, so it was never registered
        }
        // Requests the service to start again as it is being destroyed, so destruction is followed
        // by a restart request.
        startService(new Intent(this, NotificationListener.class));
        super.onDestroy();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);


    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    }


    /*********************** battery **************************/
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_LEVEL falls back to 0 when absent from the broadcast.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (preferences.getoff_switch_battery_low().contains("true")) {
                // The threshold follows the underscore: "true_20" splits into ["true", "20"], so
                // Wi-Fi turns off only on a broadcast reporting exactly 20, not at 19 or below.
                String[] parts = preferences.getoff_switch_battery_low().split("_");
                int threshold = Integer.parseInt(parts[1]);
                if (level == threshold) {
                    wifiturnoff();

                }
            }

        }

    };


}
