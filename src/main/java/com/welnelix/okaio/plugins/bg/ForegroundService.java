/*
 * Runs as a bound Android service that puts itself in the foreground with an ongoing notification
 * as soon as it is created. It leaves the foreground, removing that notification, when it is
 * destroyed. A client binds to it and gets the instance through ForegroundBinder.getService.
 * onCreate builds the notification with makeNotification, which on Android 8 and later first
 * registers a low-importance channel, because notifications there must name a channel.
 */
package com.welnelix.okaio.plugins.bg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.welnelix.okaio.R;

/**
 * Keeps the app in the foreground, with an ongoing notification, while BackgroundMode runs it.
 */
public class ForegroundService extends Service {

    /**
     * startForeground rejects an ID of 0, so this must stay non-zero.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "background";

    private final IBinder binder = new ForegroundBinder();

    public class ForegroundBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per instance, however many clients bind or send start commands.
        startForeground(NOTIFICATION_ID, makeNotification());
    }

    @Override
    public void onDestroy() {
        // true removes the notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification makeNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose ID already exists adds no second channel, so this is safe
            // to repeat on each create.
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setOngoing sets FLAG_ONGOING_EVENT, so the user cannot swipe the notification away.
        return builder.setContentTitle(getString(R.string.app_name))
                .setContentText("Running in the background")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
    }
}
