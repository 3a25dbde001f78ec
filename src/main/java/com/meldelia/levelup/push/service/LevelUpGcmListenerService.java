/*
 * Handles incoming push messages in one of two ways. A message with an order uuid, a permissions
 * request id or an invite flag opens its activity directly, but only when a content-provider count
 * shows a logged-in user and a SessionChecker reports a valid session. Otherwise, if the
 * notifications preference is on and the message has text, it posts a notification whose tap opens
 * the activity chosen by createPushIntent.
 */
package com.meldelia.levelup.push.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GcmListenerService;
import com.meldelia.levelup.core.storage.PreferenceWriter;
import com.meldelia.levelup.core.storage.provider.ProviderUris;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.Tracer;
import com.meldelia.levelup.push.PushResources;
import com.meldelia.levelup.push.notification.NotificationSender;
import com.meldelia.levelup.push.notification.NotificationSenderFactory;
import com.meldelia.levelup.ui.activity.PermissionsRequestActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * {@link GcmListenerService} for use by LevelUp-based applications.
 */
public final class LevelUpGcmListenerService extends GcmListenerService {

    /**
     * Allows this class to send notifications.
     */
    static volatile NotificationSenderFactory notificationSender;

    /**
     * The intent of the last notification shown.
     */
    volatile Intent lastIntent;

    /**
     * Handles a received push message.
     */
    @Override
    public void onMessageReceived(final String from, @NonNull final Bundle data) {
        // These are the same three keys createPushIntent checks; a message without any of them can
        // only become a notification.
        boolean startUi = false;
        if (data.containsKey("uuid") || isInvite(data) || data
                .containsKey("permissions_request_id")) {
            startUi = true;
        }

        // Because && short-circuits, the provider query runs only for UI messages, and the session
        // check, which can block for up to 5 seconds, runs only once the user is logged in.
        if (startUi && isLoggedIn() && isSessionValid()) {
            final Intent intent = createPushIntent(data);

            startActivity(intent);
        } else if (PreferenceWriter.getBoolean(this,
                "com.meldelia.levelup.push.storage.preference.boolean_notifications_toggle")) {
            final String message = data.getString("message");

            if (message != null) {
                // The volatile field is read once into a local, so the null check and the call use
                // the same factory; if none is set, a default factory is used.
                final NotificationSenderFactory emitterFactoryRef = notificationSender;
                final NotificationSender sender =
                        emitterFactoryRef != null
                                ? emitterFactoryRef.createSender(this)
                                : new NotificationSenderFactory().createSender(this);

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        NotificationSenderFactory.CHANNEL_ID);
                // NotificationCompat.Builder setters return the same builder, so builder and
                // notificationBuilder are one object and all of these settings reach build().
                final NotificationCompat.Builder notificationBuilder = builder
                        .setSmallIcon(PushResources.drawable.levelup_ic_stat_notify)
                        .setContentTitle(getString(PushResources.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis());
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                notificationBuilder
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setTicker(message);

                // The intent is also stored in lastIntent, which other threads can read through
                // the volatile field.
                final Intent intent = lastIntent = createPushIntent(data);

                // The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so a later
                // notification updates the extras of the existing pending intent instead of
                // creating another. FLAG_IMMUTABLE is added only from API 23, where it exists.
                final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(intent);

                // Set before build() builds the notification on the next line.
                builder.setContentIntent(stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23
                                ? PendingIntent.FLAG_IMMUTABLE : 0)));

                final Notification note = builder.build();
                // The sender decides how the note is posted; the default sender first creates the
                // channel on Android 8 and later.
                sender.send(note);
            }
        }
    }

    /**
     * Checks if there is a session running.
     * <p/>
     * Blocks for up to 5 seconds while waiting for the check to finish.
     *
     * @return if there is a session running
     */
    private boolean isSessionValid() {
        final CountDownLatch latch = new CountDownLatch(1);
        // run() is called on this thread, and the latch passed in is the only thing that lets the
        // wait below end before 5 seconds.
        final SessionChecker sessionChecker = new SessionChecker(getApplicationContext(), latch);
        sessionChecker.run();

        try {
            // The boolean from await is ignored. After a 5000 ms timeout, the method returns
            // whatever valid holds at that moment, while an interrupt returns false.
            latch.await(5000, TimeUnit.MILLISECONDS);
            return sessionChecker.valid;
        } catch (final InterruptedException e) {
            return false;
        }
    }

    /**
     * Check if the user is logged in.
     * 
     * @return true if the user is logged in.
     */
    private boolean isLoggedIn() {
        Tracer.trace("User is-logged-in check");
        Cursor cursor = null;

        try {
            // Only the _count column is requested. A first row with a nonzero count means logged
            // in; a zero count or no rows means not.
            cursor = getContentResolver().query(ProviderUris.getUri(this),
                    new String[] {
                        "_count"
                    }, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                if (cursor.getInt(cursor.getColumnIndexOrThrow("_count")) != 0) {
                    return true;
                }
            }
        } finally {
            // The finally block closes the cursor on every exit, including the early return true.
            if (null != cursor) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Creates a push intent.
     * 
     * @param data the push data to read extras from.
     * @return a push intent.
     */
    @NonNull
    private Intent createPushIntent(@NonNull final Bundle data) {
        final Intent intent = new Intent();
        int activityStringId;

        // Keys are checked in a fixed order. A bundle with both uuid and invite="true" opens the
        // receipt activity, and an invite that also has a permissions_request_id opens the
        // permissions screen.
        if (data.containsKey("uuid")) {
            activityStringId = PushResources.string.levelup_activity_push_receipt;
            intent.putExtra("com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID",
                    data.getString("uuid"));
        } else if (data.containsKey("permissions_request_id")) {
            activityStringId =
                    PushResources.string.levelup_activity_push_permissions_request;
            intent.putExtra(ExtraKeys.getExtraKey(PermissionsRequestActivity.class,
                    "permissionsRequestId"), data.getString("permissions_request_id"));
        } else if (isInvite(data)) {
            activityStringId =
                    PushResources.string.levelup_activity_push_refer_a_friend;
        } else {
            activityStringId = PushResources.string.levelup_activity_push_default;
        }

        final String activityString = getString(activityStringId);
        intent.setComponent(new ComponentName(this, activityString));
        // NEW_TASK is required because the intent is started from a service rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Checks if the given {@link Bundle} is intended for an invite.
     *
     * @param data the {@link Bundle}
     * @return if the given {@link Bundle} is intended for an invite. true when Boolean.valueOf(data
     *         .getString("invite"))
     */
    private static boolean isInvite(@NonNull final Bundle data) {
        // Boolean.valueOf(String) is true only for "true" in any letter case, so "TRUE" counts,
        // "yes" and "1" do not, and a missing key (null) gives false.
        return Boolean.valueOf(data.getString("invite"));
    }
}
