/*
 * Turns each received broadcast into a high-priority notification whose text is the intent's
 * "message" extra, with the new_order_alert raw sound, and which opens MapsActivity when tapped.
 * On Android O and later the sound, lights and vibration are set on a channel that the
 * notification is posted to; on older versions the same settings go directly on a
 * NotificationCompat builder.
 */
package ca.drasavik.admin.kuaichedriver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // An android.resource URI naming the raw sound by package and resource id, used by both
        // the channel and the compat builder.
        Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_order_alert);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays empty when the intent has no "message" extra, so the notification then shows only
        // its title.
        String message = "";

        if (intent.getStringExtra("message") != null)
            message = intent.getStringExtra("message");

        Log.d("PushReceiver", "onReceive: " + message);

        Notification notification = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("PushReceiver", "android oreo");

            NotificationChannel mChannel = new NotificationChannel("my_channel_01", "U滴快车",
                    NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(path, audioAttributes);

            // Runs on every broadcast; once the channel exists, Android keeps its original sound
            // and importance, so changing them here does not affect installs that already created
            // it.
            notificationManager.createNotificationChannel(mChannel);

            Notification.Builder builder = new Notification.Builder(context, "my_channel_01")
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("U滴快车")
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MapsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            notification = builder.build();

        }
        else {
            Log.d("PushReceiver", "android");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("U滴快车")
                    .setContentText(message)
                    .setLights(Color.RED, 1000, 1000)
                    .setVibrate(new long[]{0, 400, 250, 400})
                    .setSound(path)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MapsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            notification = builder.build();
        }

        // A random id from 0 to 99999 gives each alert its own slot instead of replacing the last
        // one; if two draws are equal, the earlier notification is replaced.
        notificationManager.notify(new Random().nextInt(100000), notification);

    }

}
