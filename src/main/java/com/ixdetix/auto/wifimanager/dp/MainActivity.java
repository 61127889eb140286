/*
 * Runs the app's main screen. It turns a notification-listener service on and off, and it only
 * opens the settings and Wi-Fi strength screens once this app has notification access. It sells a
 * remove-ads item through Play Billing and stores the outcome as the FastSave flag REMOVE_ADS,
 * which is then read by the token/alarm setup, by the ad loading in onResume and by the exit flow.
 * onCreate must build mBillingClient before queryPurchases runs and before any Buy click reaches
 * InAppPurchase. The current native ad is kept in unified_native_ad until it is replaced or the
 * activity is destroyed.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixdetix.auto.wifimanager.dp.firebase.EveningReceiver;
import com.ixdetix.auto.wifimanager.dp.firebase.MorningReceiver;
import com.ixdetix.auto.wifimanager.dp.screenonoffservice.NotificationListener;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    Animation push_animation;
    ImageView Settings_btn, Strength_btn;
    ImageView img_info, img_ad_free;
    RelativeLayout rel_native_ad, rel_static_ads;
    /**
     * Static reference set in onCreate and passed as the activity argument to the EUGeneralClass
     * consent and exit helpers.
     */
    public static Activity start_activity;
    /**
     * Holds the stored service on/off flag; it drives the switch icon and label both on each click
     * and when the screen is created.
     */
    Preferences preferences;
    ImageView switch_service;
    TextView service_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Assigned first, so start_activity is never null by the time onResume or onBackPressed
        // hands it to the helpers.
        start_activity = this;
        MyExitView.init(this);

        //Initializing the billing client
        mBillingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Both connection callbacks are empty, so neither the setup result nor a disconnection is
        // acted on here.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }

        });

        // Reads the in-app purchases the client already knows about and records REMOVE_ADS when
        // the remove-ads item is purchased; see queryPurchases.
        queryPurchases();

        // Info Image Button Click
        img_info = findViewById(R.id.info_img);
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push_animation is assigned further down in onCreate, but click handlers only run
                // after onCreate returns, so it is loaded by then.
                v.startAnimation(push_animation);
                Intent info_intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(info_intent);
            }
        });

        // Ads image button Click
        img_ad_free = findViewById(R.id.ad_img);
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                ConformPurchaseDialog();
            }
        });

        // Fetch the push token and schedule the daily reminders
        boolean Ads_Removed = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Runs only while ads are not removed. When the token arrives, it is saved under
        // fire_base_token and both daily alarms are scheduled again; with FLAG_UPDATE_CURRENT,
        // each call updates the same pending broadcast instead of adding another one.
        if (!Ads_Removed) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            FastSave.getInstance().saveString("fire_base_token", newToken);
                            MorningTask();
                            EveningTask();
                        }
                    });
        }

        // Animation Open
        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        switch_service = findViewById(R.id.switch_service);
        Settings_btn = findViewById(R.id.Settings_btn);
        Strength_btn = findViewById(R.id.Strength_btn);
        service_txt = findViewById(R.id.service_txt);

        preferences = new Preferences(MainActivity.this);
        switch_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without notification access, the click only opens the permission dialog and
                // leaves the stored flag and the service untouched.
                if (!isNotificationServiceEnabled()) {
                    GoToPermission();
                } else {
                    // The stored flag decides the direction. With false, the icon switches to on,
                    // true is stored, NotificationListener is started and the label reads "Stop
                    // Service". With true, each step is reversed.
                    if (!preferences.getserviceonoff()) {
                        switch_service.setImageResource(R.drawable.on);
                        preferences.setserviceonoff(true);
                        startService(new Intent(MainActivity.this, NotificationListener.class));
                        service_txt.setText("Stop Service");
                    } else {
                        switch_service.setImageResource(R.drawable.off);
                        preferences.setserviceonoff(false);
                        stopService(new Intent(MainActivity.this, NotificationListener.class));
                        service_txt.setText("Start Service");
                    }
                }
            }

        });


        // Settings Button Click
        PushDownAnim.setPushDownAnimTo(Settings_btn)
                .setScale(1, 10f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The settings screen is gated on notification access in the same way as
                        // the service switch.
                        if (!isNotificationServiceEnabled()) {
                            GoToPermission();
                        } else {
                            Intent settings_intent = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivity(settings_intent);
                        }
                    }
                });

        // Wifi Strength Button Click
        PushDownAnim.setPushDownAnimTo(Strength_btn)
                .setScale(1, 10f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isNotificationServiceEnabled()) {
                            GoToPermission();
                        } else {
                            // Asks for coarse and fine location first; WifiStrengthActivity opens
                            // only from onPermissionGranted, and a denial does nothing.
                            TedPermission.with(MainActivity.this)
                                    .setPermissions(
                                            "android.permission.ACCESS_COARSE_LOCATION",
                                            "android.permission.ACCESS_FINE_LOCATION")
                                    .setPermissionListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            Intent wifi_intent = new Intent(MainActivity.this, WifiStrengthActivity.class);
                                            startActivity(wifi_intent);
                                        }

                                        @Override
                                        public void onPermissionDenied(List<String> deniedPermissions) {
                                        }
                                    }).check();
                        }
                    }
                });

        // Restores the switch icon and label from the stored flag.
        if (preferences.getserviceonoff()) {
            // Only this branch sets the label; in the off branch the label keeps the text from the
            // layout.
            switch_service.setImageResource(R.drawable.on);
            service_txt.setText("Stop Service");
        } else
            switch_service.setImageResource(R.drawable.off);

        // Every time the activity is created without notification access, the user is prompted
        // again.
        if (!isNotificationServiceEnabled())
            GoToPermission();

    }

    /**
     * Reads the secure setting enabled_notification_listeners, a colon-separated list of flattened
     * component names. For example, "a.b/.X:c.d/.Y" splits into two entries, each is parsed with
     * unflattenFromString, and the method returns true as soon as one parses to this app's
     * package. Entries that don't parse are skipped. A null or empty setting returns false.
     */
    private boolean isNotificationServiceEnabled() {
        String mPackageName = getPackageName();
        String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(notificationListeners)) {
            String[] componentNames = notificationListeners.split(":");
            for (int i = 0; i < componentNames.length; i++) {
                ComponentName componentName = ComponentName.unflattenFromString(componentNames[i]);
                if (componentName != null) {
                    if (TextUtils.equals(mPackageName, componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Shows the notification-access dialog. "On" opens the system notification listener settings
     * with request code 101 and closes the dialog; onActivityResult picks up the return. "Cancel"
     * only closes it.
     */
    public void GoToPermission() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.notification_alert_dialog);
        TextView on_btn = dialog.findViewById(R.id.on_btn);
        TextView cancel_btn = dialog.findViewById(R.id.cancel_btn);
        on_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 101);
                dialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the listener settings (code 101), access is checked again and the dialog
        // reopens while it is still missing. The user is therefore prompted until they grant
        // access or press Cancel.
        if (requestCode == 101) {
            if (!isNotificationServiceEnabled())
                GoToPermission();
        }
    }


    // Buy now Dialog
    private void ConformPurchaseDialog() {
        // Reuses the dialog_rate layout and overwrites its texts with the purchase wording below.
        final Dialog conform_dialog = new Dialog(MainActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button button_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button button_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        // Loads the font from the assets path held in EUGeneralHelper and applies it to both
        // buttons and both texts.
        Typeface type = Typeface.createFromAsset(getAssets(), EUGeneralHelper.roboto_font_path);

        button_yes.setTypeface(type);
        button_no.setTypeface(type);
        txt_header.setTypeface(type);
        txt_message.setTypeface(type);

        txt_header.setText("Confirm Your In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        button_yes.setText("Buy");
        button_no.setText("Cancel");

        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception while starting the purchase query is only printed, and the dialog
                // closes either way.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }


    private BillingClient mBillingClient;

    /**
     * Asynchronously asks Play Billing for the details of the single remove-ads product. Inside
     * the callback, the billing flow is launched for the entry whose SKU matches. The outcome of
     * the flow arrives later in onPurchasesUpdated, not here.
     */
    private void InAppPurchase() {
        List<String> skuList = new ArrayList<> ();
        skuList.add(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // The list is null when the query failed
                        if (skuDetailsList == null)
                            return;
                        // Process the result.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();


                            // Only a details entry with the remove-ads id starts a flow; any other
                            // entry in the list is ignored.
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(sku)) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();
                                mBillingClient.launchBillingFlow(MainActivity.this, flowParams);
                            }
                        }
                    }
                });
    }

    //Check the purchases
    private void queryPurchases() {
        // Synchronous query of the in-app purchases known to the billing client.
        Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A result with a null purchase list stops here; an empty list falls through the next
        // check without any effect.
        if (queryAlreadyPurchasesResult != null && queryAlreadyPurchasesResult.getPurchasesList() == null)
            return;
        if (queryAlreadyPurchasesResult != null && queryAlreadyPurchasesResult.getPurchasesList() != null && !queryAlreadyPurchasesResult.getPurchasesList().isEmpty()) {
            // Only purchases that contain the remove-ads SKU and are in the PURCHASED state count;
            // pending purchases are skipped.
            for (Purchase purchase : queryAlreadyPurchasesResult.getPurchasesList())
                if (purchase.getSkus().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Only stores the flag. The ad views are hidden afterwards by onResume,
                    // because AdMobConsent reads this flag.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    acknowledgeIfNeeded(purchase);
                }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // On OK with a list, each purchase goes through handlePurchase. On ITEM_ALREADY_OWNED, the
        // flag is set and the ad views are hidden without any acknowledgement. Other codes, such
        // as a user cancel or an error, change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Grants remove-ads only for a PURCHASED purchase of the remove-ads SKU: it stores the flag,
     * hides the ad views at once and then acknowledges the purchase.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSkus().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
            acknowledgeIfNeeded(purchase);
        }
    }

    /**
     * Purchases that are already acknowledged are skipped; the response to a new acknowledgement
     * is ignored.
     */
    private void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.isAcknowledged())
            return;
        AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        });
    }


    /**
     * Schedules a daily 10:00 broadcast to MorningReceiver. At 09:30, today's 10:00 is still ahead
     * and is used. At 11:00, now is after it, so the first trigger moves to 10:00 tomorrow. At
     * exactly 10:00:00.000, now is not after it and today stays.
     */
    public void MorningTask() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);

        Intent intent = new Intent(this, MorningReceiver.class);
        // Uses the same request code as EveningTask. The intents name different receiver classes,
        // and Intent.filterEquals compares the component, so the two PendingIntents stay separate.
        PendingIntent pending_intent = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time; after that, the alarm repeats every
        // INTERVAL_DAY from the first trigger.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending_intent);
    }

    /**
     * Same scheduling as MorningTask, but at 20:00 and aimed at EveningReceiver.
     */
    public void EveningTask() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);

        Intent intent = new Intent(this, EveningReceiver.class);
        PendingIntent pending_intent = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending_intent);
    }


    // Load Native Ads
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a purchase or a consent change made since the last visit takes
        // effect on the next return to this screen.
        AdMobConsent();
    }

    /**
     * Decides what happens to the ads. With ads removed or no connection, the ad views are hidden.
     * A non-EEA user goes straight to AdsProcess. An EEA user goes to AdsProcess only once
     * ADS_CONSENT_SET is stored; otherwise the consent process starts, and nothing is loaded or
     * hidden here.
     */
    private void AdMobConsent() {
        boolean Ads_Removed = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!Ads_Removed) {
            boolean isOnline = EUGeneralClass.isOnline(MainActivity.this);
            if (isOnline) {
                boolean EEA_User = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (!EEA_User) {
                    AdsProcess();
                } else {
                    boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (ADS_CONSENT_SET) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(MainActivity.this, start_activity);
                    }
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // A native ad is requested only when GOOGLE_PLAY_STORE_USER_ONLY is true; otherwise all ad
        // views are hidden.
        boolean GooglePlayStoreUserOnly = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (GooglePlayStoreUserOnly) {
            LoadUnifiedNativeAd();
        } else {
            HideViews();
        }
    }

    /**
     * Looks up its own views instead of relying on fields, so it also works when called from
     * billing callbacks. It hides the native ad container, the static ad layout and the remove-ads
     * button.
     */
    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);

        rel_static_ads = findViewById(R.id.static_layout);
        rel_static_ads.setVisibility(View.GONE);

        img_ad_free = findViewById(R.id.ad_img);
        img_ad_free.setVisibility(View.GONE);
    }

    private void LoadUnifiedNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // Each loaded ad inflates a fresh view that replaces whatever native_ad_layout
                // held before.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged; the container keeps its previous content.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // The "npa" = "1" extra is attached to the request only when SHOW_NON_PERSONALIZE_ADS is
        // true; otherwise a plain request is built.
        extras.putString("npa", "1");
        boolean SET_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (SET_NON_PERSONALIZE_ADS) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }


    /**
     * Holds the last request built in LoadUnifiedNativeAd.
     */
    AdRequest native_ad_request;
    /**
     * The native ad currently shown. It is destroyed when a new ad replaces it or in onDestroy.
     */
    UnifiedNativeAd unified_native_ad;

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The shown ad stays until a new one replaces it, and is destroyed then.
        if (unified_native_ad != null) {
            unified_native_ad.destroy();
        }
        unified_native_ad = nativeAd;

        // The only callback set is onVideoEnd, and it just calls super.
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        // Assign the asset views to the native ad view.
        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);

        // Registers each asset view with the ad view, so the SDK can link those views to the ad's
        // assets.
        adView.setIconView(adIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);

        MediaView adMedia = adView.findViewById(R.id.ad_media);
        adView.setMediaView(adMedia);
        ImageView MainImage = adView.findViewById(R.id.ad_image);
        // The static image view is hidden; the media view registered just above shows the main
        // asset.
        MainImage.setVisibility(View.GONE);

        // Populate the native ad view with the native ad assets.
        ((TextView) adHeadline).setText(nativeAd.getHeadline());
        ((TextView) adBody).setText(nativeAd.getBody());
        ((Button) adCallToAction).setText(nativeAd.getCallToAction());


        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon uses GONE, which frees its space. The other missing assets below use
        // INVISIBLE, which keeps their space.
        if (icon == null) {
            adIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adIcon).setImageDrawable(icon.getDrawable());
            adIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(nativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        // These fixed settings override the null checks above. Body, store and price always end up
        // GONE, while stars and advertiser always end up VISIBLE, even when their asset was null.
        // Only the icon keeps the visibility from its own check.
        adBody.setVisibility(View.GONE);
        adStars.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // Hand the populated view over to the native ad.
        adView.setNativeAd(nativeAd);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad still on screen when the activity goes away.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }


    @Override
    public void onBackPressed() {

        // Leaving the screen: with ads removed, when offline, or without
        // GOOGLE_PLAY_STORE_USER_ONLY, the EUGeneralClass exit dialog is shown. Only an online
        // user with ads not removed and the flag set gets MyExitView's exit screen. Ads_Removed is
        // always false when passed there, because that branch requires it.
        boolean Ads_Removed = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!Ads_Removed) {
            boolean isOnline = EUGeneralClass.isOnline(MainActivity.this);
            if (isOnline) {
                boolean GooglePlayStoreUserOnly = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                if (!GooglePlayStoreUserOnly) {
                    EUGeneralClass.ExitDialog(this, start_activity);
                } else {
                    boolean EEA_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                    boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    boolean SET_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                    MyExitView.OpenExitScreen(Ads_Removed, EEA_user, ADS_CONSENT_SET, SET_NON_PERSONALIZE_ADS, EUGeneralHelper.ad_mob_native_ad_id);
                }
            } else {
                EUGeneralClass.ExitDialog(this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(this, start_activity);
        }
    }
}
