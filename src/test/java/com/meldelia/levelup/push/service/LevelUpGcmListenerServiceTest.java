/*
 * Checks how the push listener service handles incoming messages: an order uuid or a permissions
 * request id opens the matching screen, a plain message posts a notification unless the user
 * turned notifications off, and a receipt push that arrives while no screen is open posts a
 * notification instead of opening a screen. push() builds the service with the message intent,
 * starts it and waits until it stops itself. assertPushOpens drains earlier activity starts, so
 * only the screen this push opens is checked.
 */
package com.meldelia.levelup.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.ui.activity.HomeActivity;
import com.meldelia.levelup.ui.activity.LauncherActivity;
import com.meldelia.levelup.ui.activity.PermissionsRequestActivity;
import com.meldelia.levelup.ui.activity.ReceiptActivity;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelUpGcmListenerServiceTest extends SignedInCase {

    /**
     * The preference the listener reads to decide whether to post notifications.
     */
    private static final String NOTIFICATIONS_TOGGLE =
            "com.meldelia.levelup.push.storage.preference.boolean_notifications_toggle";

    private static void startApp() throws Exception {
        Screens.start(
                Screens.next(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
    }

    /** Delivers a push message as the Play services host does, and waits until it is handled. */
    private void push(final String key, final String value) {
        // The intent carries the receive action, is addressed to this app's package and holds the
        // one extra under test.
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra(key, value);
        final LevelUpGcmListenerService service =
                Robolectric.buildService(LevelUpGcmListenerService.class, intent).create()
                        .startCommand(0, 1).get();
        // The service stopping itself marks the message as handled, so checks made after this line
        // see its full effect.
        assertTrue(StartedServices.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Pushes {@code key} with {@code value} and checks that it opens the {@code screen} that
     * shows {@code text}; saves that screen as {@code name}.
     */
    private void assertPushOpens(final String key, final String value, final Class<?> screen,
            final String text, final String name) throws Exception {
        // Empties the queue of started activities so the next one read belongs to this push.
        while (null != nextStartedActivity()) {
            continue;
        }
        push(key, value);

        final Intent intent = nextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent is also launched, and the screen it opens is saved under the given name; the
        // test then checks that the screen shows the expected text.
        final Activity opened = Screens.start(intent);
        Screens.show(opened, name);
        assertTrue(Screens.texts(opened).toString(), Screens.texts(opened).contains(text));
    }

    @Test
    public void aPushWithAnOrderUuidOrAPermissionsRequestIdOpensThatScreen() throws Exception {
        final String uuid = stub.orders.add(userId, 7, "Cafe One", 500).getString("uuid");
        startApp();
        assertPushOpens("uuid", uuid, ReceiptActivity.class, "Cafe One", "push_receipt");

        // An older pending request from another app is not the one the push names.
        stub.apps.requestFromApp(userId, "Bolt Tea", "read_user_basic_info");
        // The id of the newer request is pushed, so the screen must show this request's app and
        // not the older one.
        final long requestId = stub.apps.requestFromApp(userId, "Acme Coffee",
                "read_user_basic_info").getLong("id");
        assertPushOpens("permissions_request_id", Long.toString(requestId),
                PermissionsRequestActivity.class,
                "Acme Coffee works with your Teldania account.", "push_permissions_request");
    }

    @Test
    public void aMessagePostsANotificationUnlessNotificationsAreTurnedOff() throws Exception {
        // With the toggle off, the message must post no notification at all.
        PreferenceReader.putBoolean(app, NOTIFICATIONS_TOGGLE, false);
        push("message", "Your order is ready");
        assertEquals(0, notifications().size());

        // An unset toggle is on.
        PreferenceReader.remove(app, NOTIFICATIONS_TOGGLE);
        push("message", "Your order is ready");

        final List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your order is ready", shadowOf(posted.get(0)).getContentText());
        // The notification's pending intent must lead to the home screen.
        final Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        // Launching the saved intent shows that the screen it names can start.
        Screens.start(opens);
    }

    @Test
    public void aReceiptPushWhileNoScreenIsOpenPostsItsNotification() throws Exception {
        final String uuid = stub.orders.add(userId, 7, "Cafe One", 500).getString("uuid");
        // The intent has no package and no screen was started first, which is the case where a
        // receipt push must become a notification.
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("uuid", uuid).putExtra("message", "Thanks for your visit");
        final LevelUpGcmListenerService service =
                Robolectric.buildService(LevelUpGcmListenerService.class, intent).create()
                        .startCommand(0, 1).get();
        assertTrue(StartedServices.await(() -> shadowOf(service).isStoppedBySelf()));

        // No screen is opened; instead the notification carries the order's uuid to the receipt
        // screen.
        assertEquals(null, nextStartedActivity());
        final Notification posted = notifications().getAllNotifications().get(0);
        final Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ReceiptActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(uuid, opens.getStringExtra(
                "com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID"));
    }
}
