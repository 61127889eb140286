package com.ixdetix.auto.wifimanager.dp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells what the app does and how to use it.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
