// Stand-in for TedPermission 2.x's listener (the served 3.x has another package and API).
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
