// Stand-in for TedPermission 2.x (the served 3.x has another package and API): checks the
// permissions, asks the user for the missing ones through a headless fragment and reports the
// outcome to the listener.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    private final Context context;
    private String[] permissions = new String[0];
    private PermissionListener listener;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // Unlike TedPermission, which asks from its own activity and so accepts any Context, this
        // stub adds a headless fragment to the caller. The context must be a FragmentActivity
        // here.
        Request request = new Request();
        request.missing = missing.toArray(new String[0]);
        request.listener = listener;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(request, "TedPermission").commitNow();
    }

    public static class Request extends Fragment {
        String[] missing;
        PermissionListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    denied.add(permissions[i]);
            getFragmentManager().beginTransaction().remove(this).commit();
            if (denied.isEmpty())
                listener.onPermissionGranted();
            else
                listener.onPermissionDenied(denied);
        }
    }
}
