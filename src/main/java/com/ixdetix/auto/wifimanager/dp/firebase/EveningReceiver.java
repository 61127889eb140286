package com.ixdetix.auto.wifimanager.dp.firebase;

import com.ixdetix.auto.wifimanager.dp.R;

/**
 * Reached by MainActivity's daily 20:00 alarm: the morning reminder with the evening text.
 */
public class EveningReceiver extends MorningReceiver {

    @Override
    int reminderText() {
        return R.string.evening_reminder;
    }
}
