package com.ixdetix.auto.wifimanager.dp;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.appizona.yehiahd.fastsave.FastSave;

import java.util.Arrays;
import java.util.Locale;

/**
 * Start of the app: initialises FastSave before any screen reads it, and stores the flags that the
 * ad code reads: whether Google Play installed the app, and whether the device is in the EEA.
 */
public class MyApplication extends Application {

    static final String[] EEA_COUNTRIES = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU",
            "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"};

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(this);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY",
                "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName())));

        // The SIM's country first, then the network's, then the locale's.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country))
            country = telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country))
            country = Locale.getDefault().getCountry();
        FastSave.getInstance().saveBoolean("EEA_USER", Arrays.asList(EEA_COUNTRIES).contains(country.toUpperCase(Locale.ROOT)));
    }
}
