package com.meldelia.levelup.push.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Factory to create a small object to use for sending notifications.
 */
public final class NotificationSenderFactory {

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
                // Posts the notification the way NotificationManagerCompat does, going through the
                // side channel when the notification asks for it.
                final NotificationManagerCompat notificationManager = manager;

                final Bundle extras = NotificationCompat.getExtras(note);
                // Missing extras mean the side channel is not used.
                final boolean useSideChannel = extras != null && extras
                        .getBoolean("android.support.useSideChannel");

                if (useSideChannel) {
                    final NotificationManagerCompat.g task = new NotificationManagerCompat.g(
                            notificationManager.mContext.getPackageName(),
                            note
                    );

                    // The lock keeps threads from building more than one shared side-channel
                    // manager.
                    synchronized (NotificationManagerCompat.c) {
                        if (NotificationManagerCompat.sSideChannelManager == null) {
                            // Built from the application context because it lives in a static
                            // field.
                            NotificationManagerCompat.sSideChannelManager =
                                    new NotificationManagerCompat.SideChannelManager(
                                            notificationManager.mContext.getApplicationContext());
                        }

                        // The task is queued on the side-channel manager's handler, not posted
                        // directly.
                        NotificationManagerCompat.sSideChannelManager.mHandler
                                .obtainMessage(0, task).sendToTarget();
                    }

                    // Unlike the direct path, this call to IMPL.a does not receive the
                    // notification.
                    NotificationManagerCompat.IMPL.a(notificationManager.mNotificationManager);
                } else {
                    // Without the side channel, the notification goes straight to the system
                    // manager.
                    NotificationManagerCompat.IMPL.a(notificationManager.mNotificationManager, note);
                }
            }
        };
    }
}
