package com.ixdetix.auto.wifimanager.dp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the installed apps that a user can launch, sorted by label, off the main thread and hands
 * them to the activity. A new list is built, since the activity clears its own before copying.
 */
public class GetAllAppsTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {
    private final AppListActivity activity;
    private final PackageManager packageManager;

    public GetAllAppsTask(AppListActivity activity, ArrayList<ApplicationInfo> applicationInfos, PackageManager packageManager) {
        this.activity = activity;
        this.packageManager = packageManager;
    }

    @Override
    protected List<ApplicationInfo> doInBackground(Void... voids) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA))
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null)
                apps.add(info);
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));
        return apps;
    }

    @Override
    protected void onPostExecute(List<ApplicationInfo> apps) {
        activity.callBackDataFromAsynctask(apps);
    }
}
