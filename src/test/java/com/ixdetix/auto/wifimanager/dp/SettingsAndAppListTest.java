/*
 * Robolectric tests cover the settings screen and the app list it opens. The first test changes
 * checkboxes and spinners, then reads back what Preferences stored, the alarm scheduled for the
 * daily rule, and what the screen shows when reopened. The second test installs a launchable
 * package and picks it through AppListActivity for the off list. It checks the Dbhelper tables and
 * that the on list then refuses it. The static SettingsActivity.app_for_on passes state between
 * the two activities: it chooses which list AppListActivity edits.
 */
package com.ixdetix.auto.wifimanager.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixdetix.auto.wifimanager.dp.screenonoffservice.LockScreenReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the app lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAppListTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsStoreEachRuleAndScheduleTheDailyAlarm() {
        // setup() takes the activity through create, start and resume, so its listeners are
        // attached before the views are changed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.off_lock)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.on_app)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.on_charger)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.off_level)).setSelection(2);
        ((CheckBox) settings.findViewById(R.id.off_battery)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.on_everyday)).setChecked(true);
        // Runs any work the listeners posted to the main looper before Preferences is read.
        ShadowLooper.idleMainLooper();

        Preferences preferences = new Preferences(app);
        assertTrue(preferences.getoff_device_unlock());
        assertTrue(preferences.geton_app_lunch());
        // Spinner position 2 on on_charger is stored as "true_OFF".
        assertEquals("true_OFF", preferences.geton_battery_status());
        assertEquals("false", preferences.getoff_battery_status());
        // off_level at position 2 with off_battery checked is stored as "true_15"; reopening shows
        // that position 2 is the item "15".
        assertEquals("true_15", preferences.getoff_switch_battery_low());
        assertEquals("true", preferences.geton_switch_Everyday());
        // Only the on side of the daily rule was checked, so the off value must not contain
        // "true".
        assertFalse(preferences.getoff_switch_Everyday().contains("true"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The PendingIntent's saved intent shows what the alarm will deliver: an explicit intent
        // to LockScreenReceiver with the daily alarm action.
        Intent alarm = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("com.tester.alarmmanager", alarm.getAction());
        assertEquals(LockScreenReceiver.class.getName(), alarm.getComponent().getClassName());

        ((CheckBox) settings.findViewById(R.id.on_everyday)).setChecked(false);
        // Unchecking the daily rule must cancel the alarm, leaving none scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Opened again, the screen shows what was stored.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.off_battery)).isChecked());
        assertEquals("15", ((Spinner) again.findViewById(R.id.off_level)).getSelectedItem());
        // The charger spinner is restored to the stored position, not its default.
        assertEquals(2, ((Spinner) again.findViewById(R.id.on_charger)).getSelectedItemPosition());

        // The off apps button must clear app_for_on before starting the list, so the list edits
        // the off table.
        again.findViewById(R.id.off_apps).performClick();
        assertFalse(SettingsActivity.app_for_on);
        assertEquals(AppListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric's package manager knows nothing by default. This registers the package and a
     * MAIN/LAUNCHER activity limited to it, so a launcher query for the package resolves.
     */
    static void install(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /**
     * app_for_on is set before the activity is built, so the list sees which side it edits during
     * setup. The row is a fresh getView with no recycled view. A missing package fails the test
     * with AssertionError.
     */
    View row(boolean for_on, String pkg) {
        SettingsActivity.app_for_on = for_on;
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView listView = list.findViewById(R.id.list_view);
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            if (((ApplicationInfo) listView.getAdapter().getItem(i)).packageName.equals(pkg))
                return listView.getAdapter().getView(i, null, listView);
        throw new AssertionError(pkg + " is not listed");
    }

    @Test
    public void appListSelectsForOneTaskAndBlocksTheOther() {
        // AsyncTasks run inline, so the list is filled by the time setup and the idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install(app, "com.example.maps");
        Dbhelper db = new Dbhelper(app);

        View off_row = row(false, "com.example.maps");
        // In the off list, deselect_rel is hidden while the app is in neither table.
        assertEquals(View.GONE, off_row.findViewById(R.id.deselect_rel).getVisibility());
        // One tap puts the app in the off table only and shows the done mark.
        off_row.findViewById(R.id.on_All_rel).performClick();
        assertTrue(db.CheckExist_OFF("com.example.maps", "on"));
        assertFalse(db.CheckExist_in_on("com.example.maps"));
        assertEquals(View.VISIBLE, off_row.findViewById(R.id.donecheckbtn_dialog).getVisibility());

        View on_row = row(true, "com.example.maps");
        // Opened for the on list, the same app shows deselect_rel because the off side already
        // holds it. Tapping it gives a toast and writes nothing, so no table has an on entry.
        assertEquals(View.VISIBLE, on_row.findViewById(R.id.deselect_rel).getVisibility());
        on_row.findViewById(R.id.deselect_rel).performClick();
        assertEquals("This App is already selected for wifi OFF Task", ShadowToast.getTextOfLatestToast());
        assertFalse(db.CheckExist_any_one());

        // A second tap on the same off row removes the entry, so the row toggles.
        off_row.findViewById(R.id.on_All_rel).performClick();
        assertFalse(db.CheckExist_OFF("com.example.maps", "on"));
    }
}
