/*
 * Robolectric tests that open MainActivity through open(), after first setting up state:
 * notification access via grantAccess, FastSave flags, fake Wi-Fi, network or permissions. They
 * then click its views or feed its callbacks. They check dialogs, started activities and services,
 * stored flags, view visibility, alarms and posted notifications. shownDialog reads the current
 * dialog and purchase builds billing purchases for the tests. Several tests open MainActivity more
 * than once to check state that carries into a new instance.
 */
package com.ixdetix.auto.wifimanager.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.ixdetix.auto.wifimanager.dp.firebase.MorningReceiver;
import com.ixdetix.auto.wifimanager.dp.firebase.MyFireBaseMessagingService;
import com.ixdetix.auto.wifimanager.dp.screenonoffservice.NotificationListener;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs of the main screen, and the ads, purchase, exit, push and reminder jobs it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Listing NotificationListener's flattened component name in this secure setting makes the app
     * see notification access as granted; tests that skip it get the access dialog on opening.
     */
    static void grantAccess(Context context) {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationListener.class).flattenToString());
    }

    /**
     * setup() runs create, start and resume. Idling the main looper then runs work posted during
     * them, such as showing dialogs, before the test looks.
     */
    MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns null once the latest dialog is dismissed, so assertNull means no dialog is open, not
     * that none was ever made.
     */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Builds a Purchase from billing-style JSON for the remove-ads product. Only purchaseState
     * varies; the purchase test shows which state removes ads.
     */
    static Purchase purchase(int state) throws JSONException {
        return new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
    }

    @Test
    public void asksForNotificationAccessUntilGranted() {
        MainActivity activity = open();
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.on_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, request.intent.getAction());
        assertEquals(101, request.requestCode);
        assertFalse(dialog.isShowing());

        // The result code does not decide: while access is still missing a new dialog appears, and
        // after grantAccess the same cancelled result shows none, so access is read from the
        // setting on return.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Dialog again = shownDialog();
        assertNotSame(dialog, again);

        again.dismiss();
        grantAccess(app);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shownDialog());
    }

    @Test
    public void switchTogglesFlagIconLabelAndService() {
        grantAccess(app);
        MainActivity activity = open();
        ImageView switch_service = activity.findViewById(R.id.switch_service);
        TextView service_txt = activity.findViewById(R.id.service_txt);

        // One click turns on the stored flag, icon, label and NotificationListener service
        // together; the second click below reverses each of them and stops the service.
        switch_service.performClick();
        assertTrue(new Preferences(app).getserviceonoff());
        assertEquals(R.drawable.on, shadowOf(switch_service.getDrawable()).getCreatedFromResId());
        assertEquals("Stop Service", service_txt.getText().toString());
        assertEquals(NotificationListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Opened again with the flag on, the label follows the flag.
        assertEquals("Stop Service", ((TextView) open().findViewById(R.id.service_txt)).getText().toString());

        switch_service.performClick();
        assertFalse(new Preferences(app).getserviceonoff());
        assertEquals(R.drawable.off, shadowOf(switch_service.getDrawable()).getCreatedFromResId());
        assertEquals("Start Service", service_txt.getText().toString());
        assertEquals(NotificationListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutAccessTheButtonsAskForItInstead() {
        // Without grantAccess the access dialog shows on opening. It is dismissed so that any
        // dialog seen later must come from the button clicks.
        MainActivity activity = open();
        shownDialog().dismiss();
        activity.findViewById(R.id.Settings_btn).performClick();
        activity.findViewById(R.id.switch_service).performClick();
        assertNotNull(shownDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new Preferences(app).getserviceonoff());
    }

    @Test
    public void infoButtonOpensInfoScreen() {
        grantAccess(app);
        MainActivity activity = open();
        activity.findViewById(R.id.info_img).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        // Building InfoActivity from the started intent checks that its screen sets up.
        Robolectric.buildActivity(InfoActivity.class, started).setup();
    }

    @Test
    public void strengthScreenShowsTheConnectionOnceLocationIsGranted() {
        grantAccess(app);
        // The location permissions are granted up front so the Strength button opens the screen
        // directly instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setRssi(-55);
        // A network id other than -1 counts as connected, and RSSI -55 is what gives level 4.
        shadowOf(info).setNetworkId(1);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);

        MainActivity activity = open();
        activity.findViewById(R.id.Strength_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiStrengthActivity.class.getName(), started.getComponent().getClassName());
        WifiStrengthActivity strength = Robolectric.buildActivity(WifiStrengthActivity.class, started).setup().get();
        String shown = ((TextView) strength.findViewById(R.id.wifi_txt)).getText().toString();
        assertTrue(shown, shown.contains("HomeNet") && shown.contains("-55 dBm") && shown.contains("Level: 4"));

        // The same WifiInfo object is changed and a new screen reads it in onResume, so -1 now
        // shows the not-connected text.
        shadowOf(info).setNetworkId(-1);
        strength = Robolectric.buildActivity(WifiStrengthActivity.class).setup().get();
        assertEquals(app.getString(R.string.wifi_not_connected), ((TextView) strength.findViewById(R.id.wifi_txt)).getText().toString());
    }

    @Test
    public void strengthScreenStaysClosedWhenLocationIsDenied() {
        grantAccess(app);
        MainActivity activity = open();
        activity.findViewById(R.id.Strength_btn).performClick();
        // Without location permission the click asks for it, and Robolectric records the request
        // as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // -1 is PackageManager.PERMISSION_DENIED for both permissions; after this, no screen may
        // start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseRemovesAdsOnlyWhenPurchased() throws JSONException {
        grantAccess(app);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        MainActivity activity = open();
        activity.findViewById(R.id.ad_img).performClick();
        Dialog confirm = shownDialog();
        TextView buy = confirm.findViewById(R.id.dialog_conform_btn_yes);
        assertEquals("Buy", buy.getText().toString());
        buy.performClick();
        assertFalse(confirm.isShowing());
        // Billing here answers unpaid.
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));

        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // An OK response alone is not enough: a purchase with state 4 leaves the ads in place,
        // while state 0 stores REMOVE_ADS and hides all three ad views.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase(4)));
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_img).getVisibility());

        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase(0)));
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        for (int id : new int[]{R.id.ad_layout, R.id.static_layout, R.id.ad_img})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void alreadyOwnedRemovesAds() {
        MainActivity activity = open();
        // ITEM_ALREADY_OWNED removes ads even with a null purchase list, since the response code
        // alone decides.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_img).getVisibility());
    }

    @Test
    public void playUserGetsNativeAdAndAppListBanner() {
        grantAccess(app);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        MainActivity activity = open();
        assertNotNull(activity.native_ad_request);
        // No AdMobAdapter extras means no "npa" flag, so a Play user outside the EEA gets
        // personalised ads.
        assertNull(activity.native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());

        // AppListActivity is built on its own, and its banner becomes the first child of
        // ad_layout.
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        RelativeLayout ad_layout = list.get().findViewById(R.id.ad_layout);
        assertTrue(ad_layout.getChildAt(0) instanceof AdView);
        // Coming back to the screen replaces the banner instead of stacking another.
        list.pause().resume();
        assertEquals(1, ad_layout.getChildCount());
    }

    @Test
    public void startStoresPlayAndEeaFlags() {
        // The defaults passed are true, so reading false proves MyApplication stored false at
        // start for a test device that is neither a Play install nor in the EEA.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true));
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER", true));
        // Marks the app as installed by the Play Store package that the start code compares
        // against, then reruns onCreate with a German default locale, which the test expects to
        // decide the country.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        app.onCreate();
        // The default locale is restored right after onCreate, so later code in this run sees the
        // usual locale.
        Locale.setDefault(locale);
        assertTrue(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false));
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER", false));
    }

    @Test
    public void eeaUserChoosesConsentBeforeAds() {
        grantAccess(app);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        MainActivity activity = open();
        // An EEA user without a stored choice gets the consent dialog and no ad request yet.
        assertNull(activity.native_ad_request);
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button is "Non-personalised ads"; idling lets the recreate run.
        ShadowLooper.idleMainLooper();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));

        // A new screen finds ADS_CONSENT_SET, skips the dialog and adds the npa extra "1" from the
        // stored non-personalised choice.
        MainActivity again = open();
        assertNull(shownDialog());
        assertEquals("1", again.native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void adsAreHiddenOffline() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        // A null active network makes EUGeneralClass.isOnline false, so no ad request is made and
        // the ad layout is hidden.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity offline = open();
        assertNull(offline.native_ad_request);
        assertEquals(View.GONE, offline.findViewById(R.id.ad_layout).getVisibility());
        offline.onBackPressed();
        // Offline, back shows EUGeneralClass's plain exit dialog.
        assertEquals("Do you want to exit?", shadowOf((AlertDialog) shownDialog()).getMessage().toString());
    }

    @Test
    public void backShowsExitDialogOrExitScreen() {
        grantAccess(app);
        MainActivity activity = open();
        // Without the Play flag, back shows the plain exit dialog, whose Yes finishes the
        // activity.
        activity.onBackPressed();
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // With the Play flag set, a new screen shows a different exit dialog, told apart by its
        // message, whose Yes also finishes the activity.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        MainActivity ads = open();
        ads.onBackPressed();
        AlertDialog exit = (AlertDialog) shownDialog();
        assertEquals("Do you really want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void tokenSchedulesDailyRemindersThatNotify() {
        grantAccess(app);
        open();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Opening the screen leaves exactly two repeating alarms: MorningReceiver's at 10 and the
        // other at 20, each a day apart.
        assertEquals(2, scheduled.size());
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            at.setTimeInMillis(alarm.triggerAtTime);
            boolean morning = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(MorningReceiver.class.getName());
            assertEquals(morning ? 10 : 20, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
        // Firing both alarms runs the receivers, which post one notification each through
        // MyFireBaseMessagingService.sendNotification.
        alarms.fireAlarm(scheduled.get(0));
        alarms.fireAlarm(scheduled.get(1));
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
    }

    @Test
    public void pushMessageBecomesNotificationUnlessAdsRemoved() {
        // The message extra becomes the notification text. The second argument of startCommand is
        // the start id, which differs per call.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "New rules to try");
        Robolectric.buildService(MyFireBaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New rules to try", shadowOf(posted).getContentText().toString());

        // Each stacked notification opens the app with its own push's extra.
        Intent second = new Intent(message).putExtra("message", "Second").putExtra("AnotherActivity", "Second");
        // Both notifications stay posted, and only the one for the second push carries
        // AnotherActivity in its content intent, so the two PendingIntents must keep their own
        // extras.
        Robolectric.buildService(MyFireBaseMessagingService.class, second).create().startCommand(0, 2);
        for (Notification each : shadowOf(manager).getAllNotifications())
            assertEquals(shadowOf(each).getContentText().toString().equals("Second") ? "Second" : null,
                    shadowOf(each.contentIntent).getSavedIntent().getStringExtra("AnotherActivity"));
        // Clearing the posted notifications lets the last check count from zero.
        manager.cancelAll();

        // With REMOVE_ADS stored, the same push posts nothing.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        Robolectric.buildService(MyFireBaseMessagingService.class, message).create().startCommand(0, 3);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
