/*
 * onCreate builds the spinners, fills every widget from Preferences and only then attaches
 * listeners. After that, any checkbox, spinner or time change calls save, which rewrites all rules
 * from the widgets and reschedules or cancels both every-day alarms. The time buttons hold their
 * value as "HH:mm" text, which both the picker and save read back. The app-list buttons set the
 * static app_for_on before starting AppListActivity, so that screen sees which task it edits.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdetix.auto.wifimanager.dp.screenonoffservice.LockScreenReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Edits every Wi-Fi rule of Preferences. Each change stores all of them at once, and an every-day
 * rule that is on keeps a daily alarm that broadcasts "com.tester.alarmmanager" to
 * LockScreenReceiver.
 */
public class SettingsActivity extends AppCompatActivity {

    /** Which task AppListActivity edits: true for the Wi-Fi ON apps, false for the OFF apps. */
    public static boolean app_for_on;

    /** Stored values of the charger spinners, by position. */
    private static final List<String> CHARGER = Arrays.asList("false", "true_ON", "true_OFF");

    Preferences preferences;
    CheckBox on_app, on_unlock, on_everyday, off_app, off_lock, off_battery, off_everyday;
    Spinner on_charger, off_charger, off_level;
    Button on_time, off_time;
    /**
     * Battery levels as text, "5" to "100" in steps of 5 (20 entries). The stored level is matched
     * against this text, so both must keep the same format.
     */
    List<String> levels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = new Preferences(this);

        on_app = findViewById(R.id.on_app);
        on_unlock = findViewById(R.id.on_unlock);
        on_everyday = findViewById(R.id.on_everyday);
        off_app = findViewById(R.id.off_app);
        off_lock = findViewById(R.id.off_lock);
        off_battery = findViewById(R.id.off_battery);
        off_everyday = findViewById(R.id.off_everyday);
        on_charger = findViewById(R.id.on_charger);
        off_charger = findViewById(R.id.off_charger);
        off_level = findViewById(R.id.off_level);
        on_time = findViewById(R.id.on_time);
        off_time = findViewById(R.id.off_time);

        // Level 5 is position 0, so the default level "20" lands at position 3.
        for (int level = 5; level <= 100; level += 5)
            levels.add(String.valueOf(level));
        off_level.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, levels));
        on_charger.setAdapter(ArrayAdapter.createFromResource(this, R.array.charger, android.R.layout.simple_spinner_dropdown_item));
        off_charger.setAdapter(ArrayAdapter.createFromResource(this, R.array.charger, android.R.layout.simple_spinner_dropdown_item));

        // Show the stored values before any listener can store them again.
        on_app.setChecked(preferences.geton_app_lunch());
        on_unlock.setChecked(preferences.geton_device_unlock());
        // indexOf gives -1 for a stored value not in CHARGER, and Math.max turns that into
        // position 0, "false"; for example, "true_OFF" selects position 2.
        on_charger.setSelection(Math.max(0, CHARGER.indexOf(preferences.geton_battery_status())));
        on_everyday.setChecked(preferences.geton_switch_Everyday().equals("true"));
        on_time.setText(preferences.geton_Everyday_time());
        off_app.setChecked(preferences.getoff_app_lunch());
        off_lock.setChecked(preferences.getoff_device_unlock());
        off_charger.setSelection(Math.max(0, CHARGER.indexOf(preferences.getoff_battery_status())));
        // "false_20" splits into "false" and "20": the first part sets the checkbox and the second
        // picks the level.
        String[] battery = preferences.getoff_switch_battery_low().split("_");
        off_battery.setChecked(battery[0].equals("true"));
        off_level.setSelection(Math.max(0, levels.indexOf(battery[1])));
        off_everyday.setChecked(preferences.getoff_switch_Everyday().contains("true"));
        off_time.setText(preferences.getoff_Everyday_time());

        // Attached only now because save writes every rule from the widgets; a listener firing
        // mid-load would store widgets not yet filled, overwriting their stored values with
        // defaults.
        CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save();
            }
        };
        for (CheckBox box : new CheckBox[]{on_app, on_unlock, on_everyday, off_app, off_lock, off_battery, off_everyday})
            box.setOnCheckedChangeListener(checked);

        // A spinner also reports its selection once it is laid out, so save runs on opening and
        // stores the values just shown.
        AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                save();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        for (Spinner spinner : new Spinner[]{on_charger, off_charger, off_level})
            spinner.setOnItemSelectedListener(selected);

        View.OnClickListener pickTime = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker opens at the button's current time: "08:00" splits into hour 8 and
                // minute 0. The last constructor argument selects 24-hour mode.
                String[] time = ((Button) v).getText().toString().split(":");
                new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ((Button) v).setText(String.format("%02d:%02d", hourOfDay, minute));
                        // The new text, such as "07:05" from the %02d padding, is set before save,
                        // so save stores and schedules the picked time.
                        save();
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        };
        on_time.setOnClickListener(pickTime);
        off_time.setOnClickListener(pickTime);

        View.OnClickListener openApps = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other view, here off_apps, sets false.
                app_for_on = v.getId() == R.id.on_apps;
                startActivity(new Intent(SettingsActivity.this, AppListActivity.class));
            }
        };
        findViewById(R.id.on_apps).setOnClickListener(openApps);
        findViewById(R.id.off_apps).setOnClickListener(openApps);
    }

    /**
     * Writes all eleven values, not only the one that changed, so the stored rules match what the
     * screen shows.
     */
    private void save() {
        preferences.seton_app_lunch(on_app.isChecked());
        preferences.seton_device_unlock(on_unlock.isChecked());
        preferences.seton_battery_status(CHARGER.get(on_charger.getSelectedItemPosition()));
        preferences.seton_switch_Everyday(String.valueOf(on_everyday.isChecked()));
        preferences.seton_Everyday_time(on_time.getText().toString());
        preferences.setoff_app_lunch(off_app.isChecked());
        preferences.setoff_device_unlock(off_lock.isChecked());
        preferences.setoff_battery_status(CHARGER.get(off_charger.getSelectedItemPosition()));
        // Concatenating the boolean gives text such as "true_20", the format that onCreate splits
        // apart again.
        preferences.setoff_switch_battery_low(off_battery.isChecked() + "_" + off_level.getSelectedItem());
        preferences.setoff_switch_Everyday(String.valueOf(off_everyday.isChecked()));
        preferences.setoff_Everyday_time(off_time.getText().toString());
        // Request codes 1 and 2 keep the two rules' alarms apart, since both send the same intent.
        EverydayAlarm(1, on_everyday.isChecked(), on_time.getText().toString());
        EverydayAlarm(2, off_everyday.isChecked(), off_time.getText().toString());
    }

    /**
     * Schedules the daily alarm of one every-day rule at "HH:mm", tomorrow when that time has
     * passed today, or cancels it when the rule is off. Each rule has its own request code.
     */
    private void EverydayAlarm(int request_code, boolean on, String time) {
        Intent intent = new Intent(this, LockScreenReceiver.class).setAction("com.tester.alarmmanager");
        // With the same request code and intent, getBroadcast yields a PendingIntent matching the
        // earlier one, so cancel removes that alarm and setRepeating replaces it instead of adding
        // a second.
        PendingIntent pending_intent = PendingIntent.getBroadcast(this, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (!on) {
            manager.cancel(pending_intent);
            return;
        }
        String[] hour_minute = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour_minute[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hour_minute[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, at 09:30 with "08:00", today's 08:00 has passed, so the first alarm is
        // tomorrow at 08:00; at 07:00 it stays today.
        if (Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);
        // RTC_WAKEUP uses wall-clock time and wakes the device; after the first trigger the alarm
        // repeats every INTERVAL_DAY.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending_intent);
    }
}
