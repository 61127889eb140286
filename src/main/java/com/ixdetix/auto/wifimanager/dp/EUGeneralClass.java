/*
 * Static helpers called from activities. isOnline reads the active network. DoConsentProcess shows
 * a two-button dialog whose choice SaveConsent stores in FastSave before recreating the activity.
 * ExitDialog asks before finishing the activity. The flags ADS_CONSENT_SET and
 * SHOW_NON_PERSONALIZE_ADS are shared with the ad-loading code, which reads them after the
 * recreate.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check, EEA ad consent and the exit dialog, shared by the screens that show ads.
 */
public class EUGeneralClass {

    /**
     * Returns false both when no network is active (null info) and when one exists but is not
     * connected; the offline test relies on the null case.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks an EEA user to choose personalised or non-personalised ads. The choice is stored, and
     * the activity is recreated so that its onResume loads ads by it.
     */
    public static void DoConsentProcess(Context context, final Activity activity) {
        // Not cancelable, so back or an outside tap cannot close it; the consent flags are stored
        // only through one of the two buttons.
        new AlertDialog.Builder(context)
                .setTitle("Your ad choice")
                .setMessage("This app is kept free by ads. Can we use your data to show you ads that suit you better?")
                .setCancelable(false)
                .setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(activity, false);
                    }
                })
                .setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(activity, true);
                    }
                })
                .show();
    }

    private static void SaveConsent(Activity activity, boolean non_personalize) {
        // ADS_CONSENT_SET marks that a choice exists, so the dialog is not asked again. The second
        // flag holds the choice: for example, the Non-personalised button stores true.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
        activity.recreate();
    }

    /**
     * No gets a null listener, which only closes the dialog; only Yes finishes the activity.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
