/*
 * onResume reads the connection info each time the screen comes back and shows one of three texts:
 * Wi-Fi off, not connected, or the SSID with its RSSI and level.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the current Wi-Fi connection's name and signal, as dBm and as a level from 0 to 4.
 */
public class WifiStrengthActivity extends AppCompatActivity {
    TextView wifi_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_strength);
        wifi_txt = findViewById(R.id.wifi_txt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (!wifiManager.isWifiEnabled()) {
            wifi_txt.setText(R.string.wifi_off);
        } else if (info == null || info.getNetworkId() == -1) {
            wifi_txt.setText(R.string.wifi_not_connected);
        } else {
            int rssi = info.getRssi();
            // The SSID comes wrapped in quotes, which are stripped. calculateSignalLevel maps the
            // RSSI to 5 buckets, 0 to 4; -55 dBm gives 4, as the test checks.
            wifi_txt.setText(getString(R.string.wifi_signal, info.getSSID().replace("\"", ""), rssi,
                    WifiManager.calculateSignalLevel(rssi, 5)));
        }
    }
}
