/*
 * Shows the installed apps in a list where the user marks them, and manages a banner ad area below
 * it. onCreate creates an empty shared list, shows a progress dialog and binds an adapter to that
 * list. onStart passes the same list and package manager to GetAllAppsTask, and the results come
 * back through callBackDataFromAsynctask, which refills the list, refreshes the adapter and
 * dismisses the dialog. onResume checks a chain of stored flags that either hides the ad layout,
 * starts a consent step, or loads an adaptive banner sized to the screen width.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends AppCompatActivity {

    private PackageManager packageManager = null;
    RelativeLayout rel_ad_layout;
    private ListView listview_alllist;
    private ProgressDialog progress = null;

    /**
     * Shared with the adapter, which keeps a reference to this same list object, so it is refilled
     * in place rather than replaced.
     */
    private ArrayList<ApplicationInfo> applicationInfos;
    AdRequest banner_adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        packageManager = getPackageManager();

        applicationInfos = new ArrayList<ApplicationInfo>();
        listview_alllist = findViewById(R.id.list_view);
        // The dialog stays up until callBackDataFromAsynctask dismisses it.
        progress = ProgressDialog.show(this, "Loading All Apps", "Loading application info...");

        // SettingsActivity.app_for_on picks the table the adapter reads and writes: true means the
        // ON table, false the OFF table.
        adapter = new ApplicationAdapter(AppListActivity.this, R.layout.item_listview, applicationInfos, SettingsActivity.app_for_on);
        listview_alllist.setAdapter(adapter);

    }

        @Override
        protected void onStart() {
            super.onStart();

            // Runs on every onStart, so coming back to the activity reloads the app list.
            GetAllAppsTask task = new GetAllAppsTask(AppListActivity.this, applicationInfos, packageManager);
            task.execute();
        }

        private ArrayAdapter<ApplicationInfo> adapter;

        /**
         * Clears the list first so repeated loads from onStart do not duplicate entries, then
         * copies items into the existing list the adapter holds; notifyDataSetChanged makes the
         * ListView redraw.
         */
        public void callBackDataFromAsynctask(List<ApplicationInfo> callback_datalist){

            applicationInfos.clear();
            for (int i = 0; i < callback_datalist.size(); i++) {
                applicationInfos.add(callback_datalist.get(i));
            }
            adapter.notifyDataSetChanged();
            progress.dismiss();
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes to the remove-ads or consent flags take effect when the
        // user returns.
        AdMobConsent();
    }

    /**
     * Order of checks: REMOVE_ADS hides the ads, and being offline also hides them. An EEA user
     * without ADS_CONSENT_SET goes to the consent process, while an EEA user with consent or any
     * non-EEA user goes on to AdsProcess. Every flag defaults to false when not stored.
     */
    private void AdMobConsent(){
        if ( FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            HideViews();
        }else{

                if (EUGeneralClass.isOnline(AppListActivity.this)){
                    if (FastSave.getInstance().getBoolean("EEA_USER", false)){
                        if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)){
                            AdsProcess();
                        }
                        else
                        {
                            EUGeneralClass.DoConsentProcess(AppListActivity.this, AppListActivity.this);
                        }
                    }
                    else
                    {
                        AdsProcess();
                    }
                }
                else
                {
                    HideViews();
                }
        }
    }
    private void AdsProcess(){

            // Ads load only when GOOGLE_PLAY_STORE_USER_ONLY is stored as true; when it is false
            // or unset, the ad layout is hidden.
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)){
                LoadAdMobBannerAd();
            }
            else
            {
                HideViews();
            }

    }
    private void HideViews(){
        // The layout is looked up here because onCreate never assigns rel_ad_layout.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAdMobBannerAd(){

        Bundle extras = new Bundle();
        extras.putString("npa", "1");  // request non-personalized ads



        // The npa extras are attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a
        // plain request is built.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)){
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else{
            banner_adRequest = new AdRequest.Builder()
                    .build();

        }


        rel_ad_layout = findViewById(R.id.ad_layout);
        // Made visible again because an earlier HideViews call may have set it to GONE.
        rel_ad_layout.setVisibility(View.VISIBLE);


        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_id);
        adView.loadAd(banner_adRequest);

        // Removes any earlier banner, so repeated resumes leave only one AdView in the layout.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);

    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner;
     * for example, 1080 px at density 2.75 gives 392.7, which is truncated to 392.
     */
    private AdSize getAdSize() {

        Display display = AppListActivity.this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen(){
        this.finish();
    }

}
