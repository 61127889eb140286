/*
 * The run keeps the current activity and a back stack of the activities it covered. It also keeps
 * the notifications already printed, so each is printed once. start applies the access and grant
 * properties, opens the launcher activity, then handles each step. After a step it idles the main
 * looper and starts every service the app queued, running one start command on each. It then
 * either opens an activity the current one started or prints the screen. tap searches a showing
 * dialog before the activity window; find and print walk the view tree depth first and skip views
 * that are not visible.
 */
package com.ixdetix.auto.wifimanager.dp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetix.auto.wifimanager.dp.firebase.MyFireBaseMessagingService;
import com.ixdetix.auto.wifimanager.dp.screenonoffservice.NotificationListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start command (see README): launches the activity that the manifest names as launcher, as
 * Android would, and prints what each screen shows. -Daccess=true grants notification access,
 * -Dgrant=true the location permissions; -Dsteps="a,b" then taps views by id name or text, or
 * does "back", "broadcast:ACTION", "push:TEXT" (a push message) or "alarms"
 * (fires the scheduled alarms), printing the screen after each step. Activities and services
 * that the app starts are started in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    Application app;
    Activity activity;
    /**
     * The notification manager shadow returns every notification posted so far. Only those newly
     * added to this set are printed.
     */
    final Set<Notification> notifications_shown = new HashSet<>();
    final Deque<Activity> back_stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Background tasks run at once, so that each screen is printed with what it loaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Boolean.getBoolean is true only for a system property set to "true".
        if (Boolean.getBoolean("access"))
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    new ComponentName(app, NotificationListener.class).flattenToString());
        if (Boolean.getBoolean("grant"))
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The package manager resolves the launcher activity from the manifest, as a home screen
        // would.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With no steps property the split yields one empty string, which is skipped. Empty
        // entries such as in "a,,b" are skipped the same way.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty())
                continue;
            System.out.println("\n>> " + step);
            if (step.equals("back")) {
                // The previous activity is restored only if back actually finished the current
                // one; an activity that handles back itself stays current.
                activity.onBackPressed();
                if (activity.isFinishing() && !back_stack.isEmpty())
                    activity = back_stack.pop();
            }
            else if (step.startsWith("broadcast:"))
                app.sendBroadcast(new Intent(step.substring(10)));
            else if (step.startsWith("push:"))
                app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFireBaseMessagingService.class)
                        .putExtra("message", step.substring(5)));
            else if (step.equals("alarms"))
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
                    alarm.operation.send();
            else
                tap(step);
            // Posted work runs first, so services and activities started by the step are queued
            // before they are collected.
            ShadowLooper.idleMainLooper();
            Intent started;
            // Each queued service start is drained. A new service instance is built with its
            // intent, created and given one start command with flags 0 and start id 1.
            while ((started = shadowOf(app).getNextStartedService()) != null)
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
            // Only a start that names a component can be built here. An implicit intent, or none
            // at all, leaves the current activity and prints it.
            started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null)
                open(started);
            else
                print();
        }
    }

    /**
     * The current activity is pushed so that "back" can return to it. The intent is passed to the
     * builder so its extras reach the new activity.
     */
    void open(Intent intent) throws Exception {
        if (activity != null)
            back_stack.push(activity);
        activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        print();
    }

    void tap(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing. Its views are searched first, so a match there
        // wins over one with the same name under it.
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), name) : null;
        if (view == null)
            view = find(activity.getWindow().getDecorView(), name);
        if (view == null)
            throw new IllegalArgumentException("no view " + name);
        view.performClick();
    }

    View find(View view, String name) {
        // A view that is gone or invisible hides its whole subtree, since the children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // The name matches either the id's resource entry name or the exact full text of a
        // TextView. The first match in depth-first order is returned.
        if (name.equals(idName(view)) || view instanceof TextView && name.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        return null;
    }

    void print() {
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
                + ", Wi-Fi " + (wifi.isWifiEnabled() ? "on" : "off"));
        print(activity.getWindow().getDecorView(), "  ");
        // The toast is printed at most once, because reset clears it after each print.
        if (ShadowToast.getLatestToast() != null)
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (notifications_shown.add(notification))
                System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    void print(View view, String indent) {
        // The same visibility rule as find applies, so the print lists only what a tap could
        // reach.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = idName(view);
        // A TextView with text is printed with its id and a check mark for compound buttons. An
        // ImageView is printed only if it has an id, and a tappable view only if it has an id and
        // no text. Children of a ViewGroup are visited in every case.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + (id == null ? "" : id + ": ") + (view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "") + ((TextView) view).getText());
        else if (view instanceof ImageView && id != null)
            System.out.println(indent + id + " (image)");
        else if (view.hasOnClickListeners() && id != null)
            System.out.println(indent + id + " (tappable)");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }

    String idName(View view) {
        try {
            // Views without an id give null. Ids the resources cannot name make
            // getResourceEntryName throw, and those give null too.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
