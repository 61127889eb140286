package com.ixdetix.auto.wifimanager.dp.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.ixdetix.auto.wifimanager.dp.R;

/**
 * Reached by MainActivity's daily 10:00 alarm: posts a reminder notification, built as the push
 * notifications are.
 */
public class MorningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyFireBaseMessagingService.sendNotification(context, context.getString(reminderText()),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), null);
    }

    int reminderText() {
        return R.string.morning_reminder;
    }
}
