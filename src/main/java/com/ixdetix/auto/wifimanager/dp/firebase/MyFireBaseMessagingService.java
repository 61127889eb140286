/*
 * Receives Firebase Cloud Messaging callbacks: a token refresh is only logged, and each incoming
 * message can post a local notification that opens MainActivity. onMessageReceived reads the
 * "message" and "AnotherActivity" data keys. It passes them, with the launcher bitmap, to the
 * static sendNotification unless the saved REMOVE_ADS flag is true. sendNotification sets up the
 * "id_product" channel on Android O and later, builds a pending intent carrying the
 * AnotherActivity extra, and posts under an ID from getRandomInteger, while getNotificationIcon
 * picks the small icon by SDK level.
 */
package com.ixdetix.auto.wifimanager.dp.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixdetix.auto.wifimanager.dp.MainActivity;
import com.ixdetix.auto.wifimanager.dp.R;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FireBaseMessageService";
    /**
     * Set to the launcher icon on each message and passed to sendNotification as the large icon.
     */
    Bitmap bitmap;
    public static final String FIRE_BASE_TOKEN = "fire_base_token";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token argument is replaced by the one FirebaseInstanceId returns before it is logged
        // and passed on.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Only logs the token.
     */
    private void sendRegistrationToServer(String token) {
        Log.d("token", "" + token);

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map.get returns null for a missing key, so a data payload without "message" posts a
        // notification whose text is null.
        String message = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");
        String anotherActivity = remoteMessage.getData().get("AnotherActivity");

        // Any exception while decoding, reading the flag or posting is caught here, so a failure
        // is only logged and no notification appears.
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            // init is called on every message before getInstance is read.
            FastSave.init(getApplicationContext());
            // Defaults to false when the key was never saved, so notifications show until
            // REMOVE_ADS is stored as true.
            boolean isRemove = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
            if (!isRemove){
                sendNotification(this, message, bitmap,anotherActivity);
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.e("Notification:", "App Crash!");
        }

    }

    //This method is only generating push notification; the daily reminders post through it too
    static void sendNotification(Context context, String messageBody ,Bitmap image,String anotherActivity) {

        String channel_id = "id_product";
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context, channel_id);
        // Channels exist only from Android O; creating a channel whose ID already exists does not
        // add a second one, so running this on every notification leaves a single channel.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel(channel_id, "Product", NotificationManager.IMPORTANCE_DEFAULT);
            chan.setDescription("Notifications regarding our products");
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(chan);
            mNotificationBuilder.setChannelId(channel_id);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of a
        // new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", anotherActivity);
        // Each notification gets its own pending intent, keyed by its ID, so it carries its own extra.
        int notificationId = getRandomInteger(1000,0);
        // The random ID is also the request code; FLAG_UPDATE_CURRENT replaces the extras of a
        // matching pending intent, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context , notificationId , intent , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = getNotificationIcon();

        mNotificationBuilder.setLargeIcon(image);
        mNotificationBuilder.setSmallIcon(icon);

        mNotificationBuilder.setContentTitle(context.getString(R.string.app_name));
        mNotificationBuilder.setContentText(messageBody);
        // BigTextStyle lets a long message expand past the single collapsed line.
        mNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setSound(defaultSoundUri);
        mNotificationBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted under the same ID as the request code, so notifications with different IDs stack
        // rather than replace each other.
        mNotificationManager.notify(notificationId, mNotificationBuilder.build());

    }


    /**
     * Returns an int from minimum up to but excluding maximum, with maximum passed first: for
     * (1000, 0), a random value of 0.4567 gives (int) 456.7 + 0 = 456.
     */
    public static int getRandomInteger(int maximum, int minimum){
        return ((int) (Math.random()*(maximum - minimum))) + minimum;
    }

    private static int getNotificationIcon() {
        // From Lollipop on, the ic_state_notify drawable is used; older versions fall back to the
        // launcher mipmap.
        boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_state_notify : R.mipmap.ic_launcher;
    }
}
