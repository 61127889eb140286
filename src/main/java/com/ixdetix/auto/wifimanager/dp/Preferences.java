/*
 * Wraps the private SharedPreferences file "wifi_rules". Each rule has a getter whose default
 * means off and a setter that writes one key. Boolean keys hold the service switch and the app and
 * unlock rules. String keys hold the charger, battery-low and every-day rules in the formats the
 * class comment gives, plus the two times. SettingsActivity reads every key to fill its widgets
 * and writes them all back at once.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored service switch and Wi-Fi rules. Charger rules hold "true_ON" (connected) or
 * "true_OFF" (disconnected), the battery rule "true_<level>", the every-day rules "true"; any value
 * without "true" is off.
 */
public class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("wifi_rules", Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getter called right after already sees the new value.
     */
    private void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Off by default, so a fresh install starts with the service stopped.
     */
    public boolean getserviceonoff() { return preferences.getBoolean("serviceonoff", false); }
    public void setserviceonoff(boolean value) { save("serviceonoff", value); }

    public String geton_battery_status() { return preferences.getString("on_battery_status", "false"); }
    public void seton_battery_status(String value) { save("on_battery_status", value); }

    public String getoff_battery_status() { return preferences.getString("off_battery_status", "false"); }
    public void setoff_battery_status(String value) { save("off_battery_status", value); }

    public boolean geton_device_unlock() { return preferences.getBoolean("on_device_unlock", false); }
    public void seton_device_unlock(boolean value) { save("on_device_unlock", value); }

    public boolean getoff_device_unlock() { return preferences.getBoolean("off_device_unlock", false); }
    public void setoff_device_unlock(boolean value) { save("off_device_unlock", value); }

    public boolean geton_app_lunch() { return preferences.getBoolean("on_app_lunch", false); }
    public void seton_app_lunch(boolean value) { save("on_app_lunch", value); }

    public boolean getoff_app_lunch() { return preferences.getBoolean("off_app_lunch", false); }
    public void setoff_app_lunch(boolean value) { save("off_app_lunch", value); }

    /**
     * The default "false_20" means off, with level 20 already chosen; split on "_", it gives a
     * flag and a level for the settings screen.
     */
    public String getoff_switch_battery_low() { return preferences.getString("off_switch_battery_low", "false_20"); }
    public void setoff_switch_battery_low(String value) { save("off_switch_battery_low", value); }

    public String geton_switch_Everyday() { return preferences.getString("on_switch_Everyday", "false"); }
    public void seton_switch_Everyday(String value) { save("on_switch_Everyday", value); }

    public String getoff_switch_Everyday() { return preferences.getString("off_switch_Everyday", "false"); }
    public void setoff_switch_Everyday(String value) { save("off_switch_Everyday", value); }

    /** The every-day times, as "HH:mm". */
    public String geton_Everyday_time() { return preferences.getString("on_Everyday_time", "08:00"); }
    /**
     * Callers must pass "HH:mm": SettingsActivity splits the stored text on ":" and parses both
     * parts as numbers for its time picker and alarm.
     */
    public void seton_Everyday_time(String value) { save("on_Everyday_time", value); }

    public String getoff_Everyday_time() { return preferences.getString("off_Everyday_time", "22:00"); }
    public void setoff_Everyday_time(String value) { save("off_Everyday_time", value); }
}
