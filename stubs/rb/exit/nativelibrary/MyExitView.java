// Stand-in for the maker's own exit-screen library: a plain exit screen for the activity given to
// init, which finishes it on confirm. It shows no ad.
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MyExitView {
    private static Activity activity;

    public static void init(Activity exitActivity) {
        activity = exitActivity;
    }

    public static void OpenExitScreen(boolean adsRemoved, boolean eeaUser, boolean consentSet, boolean nonPersonalizedAds, String nativeAdId) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you really want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Stay", null)
                .show();
    }
}
