package com.meldelia.levelup.push.notification;

import android.app.Notification;
import android.support.annotation.NonNull;

/**
 * Posts notifications.
 */
public interface NotificationSender {

    /**
     * Posts a notification.
     *
     * @param note the notification to post.
     */
    void send(@NonNull Notification note);
}
