/*
 * Receives Firebase Cloud Messaging messages and turns each non-empty data payload into a system
 * notification, and logs each new registration token. onMessageReceived passes the data map on,
 * and showNotificationBackground reads its "title" and "body" keys. On Android O and later, it
 * builds the notification through a channel; on older versions, it uses a max-priority compat
 * builder.
 */
package com.dralatra.kisanthapa.facebookvideodownloader.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralatra.kisanthapa.facebookvideodownloader.R;

import java.util.Map;
import java.util.Random;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {



    public MyFirebaseInstanceIdService() {
        super();

    }





    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages with no data entries, such as a notification-only payload, produce nothing
        // here.
        if(!remoteMessage.getData().isEmpty()){
            showNotificationBackground(remoteMessage.getData());

    }


    }


    private void showNotificationBackground(Map<String,String> data){

        //setup notification manager
        String title=data.get("title");
        // A missing key gives null, which is passed to the builders as it is.
        String details=data.get("body");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id names the channel and is given to the builder, so the notification is posted
        // in that channel.
        String channel_id=getResources().getString(R.string.default_notification_channel_id);
        //to show notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Set the Notification Channel for the Notification Manager.

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            // Creating a channel whose id already exists does not change its importance, sound,
            // lights or vibration, so the settings from the first creation stay in effect.
            NotificationChannel channel = new NotificationChannel(channel_id,
                    "Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(title);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setSound(RingtoneManager.getDefaultUri
                    (RingtoneManager.TYPE_NOTIFICATION), att);
            // The array alternates off and on times in milliseconds: wait 0, vibrate 100, wait 0,
            // vibrate 100.
            channel.setVibrationPattern(new long[]{0, 100, 0, 100});
            //create the channel

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification.Builder notifyBuilder = new Notification.Builder(this, channel_id)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(details)
                    .setAutoCancel(true);
            //and show the notification
            if (notificationManager != null) {
                // A random id keeps each message as its own notification; if two ids collide, the
                // later one replaces the earlier.
                notificationManager.notify(new Random().nextInt(), notifyBuilder.build());
            }
        }

        else
        {
            //version less than O, don't need to do all the setup
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(details)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)//for showing as headsup notification
                    .setSound(RingtoneManager.getDefaultUri
                            (RingtoneManager.TYPE_NOTIFICATION));
            // This uses the same random-id rule as the channel path.
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), notifyBuilder.build());
            }
        }

    }

    /**
     * The token is only written to the log here.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("TOKEN",s);
    }
}
