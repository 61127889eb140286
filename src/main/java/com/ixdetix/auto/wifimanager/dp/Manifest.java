/*
 * Holds the NETWORK_SETTINGS permission name as a string constant.
 */
package com.ixdetix.auto.wifimanager.dp;

public final class Manifest {

    public static final class permission {
        public static final String NETWORK_SETTINGS = "android.permission.NETWORK_SETTINGS";
    }
}
