package com.meldelia.levelup.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.teldania.teldania.android.StoredAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class LevelUpGcmListenerServiceTest {

    private static final String NOTIFICATIONS_TOGGLE =
            "com.meldelia.levelup.push.storage.preference.boolean_notifications_toggle";

    private ApiStub stub;

    private long userId;

    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        app = RuntimeEnvironment.getApplication();
        userId = StoredAccount.create(app, stub.accounts, "Ada", "ada@example.com", "secret1")
                .getLong("id");
    }

    @After
    public void tearDown() {
        stub.close();
    }

    private static void startApp() throws Exception {
        Screens.start(
                Screens.next(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
    }

    /** Delivers a push message as the Play services host does, and waits until it is handled. */
    private void push(final String key, final String value) {
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra(key, value);
        final LevelUpGcmListenerService service =
                Robolectric.buildService(LevelUpGcmListenerService.class, intent).create()
                        .startCommand(0, 1).get();
        assertTrue(StartedServices.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aPushWithAnOrderUuidOpensThatReceipt() throws Exception {
        final String uuid = stub.orders.add(userId, 7, "Cafe One", 500).getString("uuid");
        startApp();

        push("uuid", uuid);

        final Intent intent = nextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), intent.getComponent().getClassName());
        final Activity receipt = Screens.start(intent);
        Screens.show(receipt, "push_receipt");
        assertTrue(Screens.texts(receipt).toString(), Screens.texts(receipt).contains("Cafe One"));
    }

    @Test
    public void aPushWithAPermissionsRequestIdOpensThatRequest() throws Exception {
        final long requestId = stub.apps.requestFromApp(userId, "Acme Coffee",
                "read_user_basic_info").getLong("id");
        startApp();

        push("permissions_request_id", Long.toString(requestId));

        final Intent intent = nextStartedActivity();
        assertEquals(PermissionsRequestActivity.class.getName(),
                intent.getComponent().getClassName());
        final Activity screen = Screens.start(intent);
        Screens.show(screen, "push_permissions_request");
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen)
                .contains("Acme Coffee works with your Teldania account."));
    }

    @Test
    public void aMessagePostsANotificationOnlyWhenNotificationsAreOn() throws Exception {
        push("message", "Your order is ready");
        assertEquals(0, notifications().size());

        PreferenceReader.putBoolean(app, NOTIFICATIONS_TOGGLE, true);
        push("message", "Your order is ready");

        final List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your order is ready", shadowOf(posted.get(0)).getContentText());
        final Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        Screens.start(opens);
    }

    @Test
    public void aReceiptPushWhileNoScreenIsOpenPostsItsNotification() throws Exception {
        final String uuid = stub.orders.add(userId, 7, "Cafe One", 500).getString("uuid");
        PreferenceReader.putBoolean(app, NOTIFICATIONS_TOGGLE, true);
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("uuid", uuid).putExtra("message", "Thanks for your visit");
        final LevelUpGcmListenerService service =
                Robolectric.buildService(LevelUpGcmListenerService.class, intent).create()
                        .startCommand(0, 1).get();
        assertTrue(StartedServices.await(() -> shadowOf(service).isStoppedBySelf()));

        assertEquals(null, nextStartedActivity());
        final Notification posted = notifications().getAllNotifications().get(0);
        final Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ReceiptActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(uuid, opens.getStringExtra(
                "com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID"));
    }
}
