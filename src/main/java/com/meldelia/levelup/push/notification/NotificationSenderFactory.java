package com.meldelia.levelup.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import com.meldelia.levelup.push.PushResources;

/**
 * Factory to create a small object to use for sending notifications.
 */
public final class NotificationSenderFactory {

    /**
     * The channel of the push notifications.
     */
    public static final String CHANNEL_ID = "levelup_push";

    /**
     * The id the notifications are posted under; a new one replaces the last.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Creates a {@link NotificationSender}.
     *
     * @param context App context to use for creation.
     * @return a {@link NotificationSender} that posts the notifications it is given.
     */
    @NonNull
    public NotificationSender createSender(@NonNull final Context context) {
        // Created once per sender and reused for every send.
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        return new NotificationSender() {
            @Override
            public void send(@NonNull final Notification note) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // Android 8 and later show a notification only in a channel.
                    final NotificationManager system = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    system.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getString(PushResources.string.levelup_push_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                manager.notify(NOTIFICATION_ID, note);
            }
        };
    }
}
