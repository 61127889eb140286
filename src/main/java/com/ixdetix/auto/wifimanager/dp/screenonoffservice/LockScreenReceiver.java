/*
 * Turns Wi-Fi on or off in response to broadcasts, following rules read from Preferences on every
 * call. Nothing happens unless the service switch is on. When it is on, power connect/disconnect,
 * screen on/off and the "com.tester.alarmmanager" action are each matched against their stored
 * rule. onReceive sets the wifiManager field that wifiturnon and wifiturnoff use, so those helpers
 * depend on it running first.
 */
package com.ixdetix.auto.wifimanager.dp.screenonoffservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.ixdetix.auto.wifimanager.dp.Preferences;

public class LockScreenReceiver extends BroadcastReceiver {
    WifiManager wifiManager;
    Preferences preferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Preferences is rebuilt on each broadcast, so rule changes apply to the next event.
        preferences=new Preferences(context);

        if (preferences.getserviceonoff()) {
            // contains("true") enables the rule, then equals picks the trigger: "true_ON" fires on
            // power connected, and "true_OFF" turns Wi-Fi on when power is disconnected.
            if (preferences.geton_battery_status().contains("true")) {
                if (preferences.geton_battery_status().equals("true_ON")) {
                    if (intent.getAction().equals(android.content.Intent.ACTION_POWER_CONNECTED)) {
                        wifiturnon();
                        Toast.makeText(context, "on", Toast.LENGTH_SHORT).show();
                    }
                } else if (preferences.geton_battery_status().equals("true_OFF")) {
                    if (intent.getAction().equals(android.content.Intent.ACTION_POWER_DISCONNECTED)) {
                        wifiturnon();
                        Toast.makeText(context, "off", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Checked independently of the on-rule, so if both rules match the same broadcast
            // Wi-Fi is turned on and then off.
            if (preferences.getoff_battery_status().contains("true")) {
                if (preferences.getoff_battery_status().equals("true_ON")) {
                    if (intent.getAction().equals(android.content.Intent.ACTION_POWER_CONNECTED)) {
                        wifiturnoff();
                    }
                } else if (preferences.getoff_battery_status().equals("true_OFF")) {
                    if (intent.getAction().equals(android.content.Intent.ACTION_POWER_DISCONNECTED)) {
                        wifiturnoff();
                    }
                }
            }


            if (preferences.geton_device_unlock()) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    wifiturnon();
                }
            }

            if (preferences.getoff_device_unlock()) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                ) {
                    wifiturnoff();
                }
            }

            // For the alarm action the on-rule must equal "true" exactly, while the off-rule only
            // needs to contain it; when both hold, Wi-Fi ends up off because wifiturnoff runs
            // last.
            if (intent.getAction().equals("com.tester.alarmmanager")) {
                if (preferences.geton_switch_Everyday().equals("true"))
                    wifiturnon();

                if (preferences.getoff_switch_Everyday().contains("true"))
                    wifiturnoff();
            }
        }
    }

    public void wifiturnon() {
        // Checking the current state first means setWifiEnabled is called only when a change is
        // needed.
        if (!wifiManager.isWifiEnabled())

            wifiManager.setWifiEnabled(true);
    }

    public void wifiturnoff() {
        if (wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(false);

    }
}
