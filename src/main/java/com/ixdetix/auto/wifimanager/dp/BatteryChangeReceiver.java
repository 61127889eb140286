/*
 * Turns Wi-Fi off when a battery broadcast reports a level equal to a threshold stored in
 * Preferences. The stored string must contain "true" and carry the level after an underscore; for
 * example, "true_15" gives a threshold of 15.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

class BatteryChangeReceiver extends BroadcastReceiver {
    Preferences preferences;
    WifiManager wifiManager;
    int scale = -1;
    int level = -1;
    int voltage = -1;
    int temp = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = new Preferences(context);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Each extra falls back to -1 when missing. The level is compared as is, without dividing
        // by scale.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

        if(preferences.getoff_switch_battery_low().contains("true")){
            String[] parts = preferences.getoff_switch_battery_low().split("_");
            int battery = Integer.parseInt(parts[1]);
            if(level == battery){
                wifiturnoff();
            }

        }
    }
    public void wifiturnoff(){
        // setWifiEnabled is called only while Wi-Fi is on, so repeated broadcasts at the same
        // level do nothing more.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

}
